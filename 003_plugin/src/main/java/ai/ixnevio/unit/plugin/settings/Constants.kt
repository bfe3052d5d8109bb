package ai.ixnevio.unit.plugin.settings

/**
 * Keys for looking up text in the message bundle, so each value must match a key defined there.
 */
const val SOURCE_DIRECTORY_IXNEVIO_BUNDLE_KEY = "source_directory"
const val TEST_DIRECTORY_IXNEVIO_BUNDLE_KEY = "test_directory"
const val IXNEVIO_DIRECTORY_IXNEVIO_BUNDLE_KEY = "ixnevio_directory"
const val FILE_NAME_PATTERN_IXNEVIO_BUNDLE_KEY = "file_name_pattern"

// Configuration state json keys
const val TEST_DIRECTORY_JSON_KEY = "testDirectory"
/**
 * Key strings are matched by exact text, so renaming one changes what is written or read. Most
 * mirror IxnevioSettings property names.
 */
const val TEST_DIRECTORY_OVERRIDE_STATUS_JSON_KEY = "testDirectoryOverrideStatus"
const val UNIT_TEST_LIBRARY_JSON_KEY = "unitTestLibrary"
const val MOCKING_LIBRARY_JSON_KEY = "mockingLibrary"
const val ASSERTION_LIBRARY_JSON_KEY = "assertionLibrary"
const val AUTOCOMPLETE_JSON_KEY = "setAutoComplete"
const val USE_LLM_JSON_KEY = "useLLM"
const val FILE_NAME_PATTERN_JSON_KEY = "fileNamePattern"
const val FILE_NAME_OVERRIDE_JSON_KEY = "fileNamePatternOverrideStatus"
const val WEIGHT_CHOICE_JSON_KEY = "weightChoice"
const val WEIGHT_CONFIG_JSON_KEY = "weightConfig"

/*
 * Holds compile-time constants shared across the plugin: stored file names, JSON keys, fixed
 * response bodies, timeouts in milliseconds, limits and retry counts. It also holds the Bazel
 * plugin id and library-name fragments that BazelUtil uses. Kotlin inlines const vals at each use,
 * so changing a value requires recompiling its users.
 */
package ai.ixnevio.unit.plugin.util

class Constants {
    companion object {

        const val AUTH_DIR_NAME = "auth"
        const val TOKEN_FILE_NAME = "token"
        const val PUBLIC_KEY_FILE = "publicKey"
        const val ACCESS_CODE_FILE_NAME = "accessCode"
        const val EMAIL_ADDRESS_FILE_NAME = "email"
        const val USAGE_CREDIT_FILE_NAME = "creditLimit"

        /**
         * These are PEM header and footer lines that bound a base64 public key.
         */
        const val BEGIN_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----"
        const val END_PUBLIC_KEY = "-----END PUBLIC KEY-----"

        const val TOKEN_KEY_ALGORITHM = "RSA"
        const val USER_ID_KEY = "user_id"
        const val TOKEN_KEY = "token"
        const val MACHINE_ID_KEY = "machineId"
        const val MEDIA_TYPE = "application/json; charset=utf-8"
        const val CODE = "code"
        /**
         * These are fixed JSON bodies, each an object with a single string field.
         */
        const val NULL_RESPONSE = "{\"null\":\"null\"}"
        const val ERROR_RESPONSE = "{\"error\":\"error\"}"
        /**
         * The pattern is anchored at both ends. It requires one @ between allowed local-part
         * characters and one or more dot-terminated domain labels, ending in at least two letters.
         */
        const val EMAIL_ADDRESS_PATTERN = "^(?=.{1,256})(?=.{1,64}@)[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}$"
        const val MAX_INVITE_COUNT = 100
        const val MAX_INVITE_CHAR_COUNT = 250
        const val STATUS_CODE_KEY = "statusCode"
        const val INVITE_FRIENDS_API_TIMEOUT_MILLIS =
            (60 * 1000).toLong() // 1 min
        const val INVITEE_KEY = "invitees"
        const val INVITE_MESSAGE_KEY = "message"
        const val REFORMAT_AND_OPTIMIZE_IMPORTS_TIMEOUT_MILLIS = 2000L // 2 seconds
        const val SUBMIT_HELP_REQUEST_TIMEOUT_MILLIS = 5000L // 5 seconds
        const val SUBMIT_LOGIN_REQUEST_TIMEOUT_MILLIS =
            (30 * 1000).toLong() // 30 secs
        const val CHECKSUM_EXT = ".checksum"
        const val RETRY_COUNT = 2
        const val SUBJECT_KEY = "subject"
        const val DESCRIPTION_KEY = "description"
        const val CATEGORY_KEY = "category"
        const val PLUGIN_ID = "ai.ixnevio.unit.plugin.ixnevio-unit-plugin"
        const val MODEL_CREATION_TIMEOUT =
            (120 * 1000).toLong() // 2 minutes
        const val IXNEVIO_QUICK_START_SHOWN =
            "IXNEVIO_QUICK_START_SHOWN"
        const val QUICK_START_SCREENS = 6
        const val EMAIL_KEY = "email"
        const val NAME_KEY = "name"

        const val ACCESS_CODE_KEY = "accessCode"
        const val BATCH_OUTPUT_FILE = "batch-execution.output"

        const val LOGOUT = "logout"
        const val VERIFIED = "verified"
        const val UNVERIFIED = "unverified"
        const val SUCCESS = "success"

        /**
         * BazelUtil looks up this plugin id and requires it to be present and enabled before
         * scanning Bazel dependencies.
         */
        const val BAZEL_PLUGIN_ID = "com.google.idea.bazel.ijwb"
        /**
         * These five fragments are matched as substrings of Bazel target keys. When a key contains
         * several, only the first in the order JUnit 5, JUnit 4, Mockito core, Mockito inline,
         * Hamcrest is recorded.
         */
        const val BAZEL_JUNIT5_DEPENDENCY = "org_junit_jupiter_junit_jupiter_api"
        const val BAZEL_JUNIT4_DEPENDENCY = "junit_junit"
        const val BAZEL_MOCKITO_CORE_DEPENDENCY = "org_mockito_mockito_core"
        const val BAZEL_MOCKITO_INLINE_DEPENDENCY = "org_mockito_mockito_inline"
        const val BAZEL_HAMCREST_DEPENDENCY = "org_hamcrest_hamcrest"

        const val BAZEL_TEST_RUNNER_SECURITY_MANAGER_ALLOW_FLAG = "--jvmopt=-Djava.security.manager=allow"
    }
}

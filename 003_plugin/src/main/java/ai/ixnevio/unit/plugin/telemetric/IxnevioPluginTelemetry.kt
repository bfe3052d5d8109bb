/*
 * Defines the plugin's telemetry metrics once and gives each user action or error one small
 * function that passes it to TelemetryMetricClient. Each metric is built through Metric.builder()
 * with a name and, for some, a single label. Several metrics share one name and differ only in the
 * label value, so they can be grouped under that name. Callers never build metrics themselves:
 * they call a function here, which picks the matching prebuilt metric and either increments it, by
 * one or by a given count, or records a gauge value. No state is kept beyond the metric
 * definitions.
 */
package ai.ixnevio.unit.plugin.telemetric

import ai.ixnevio.common.telemetry.metric.Metric
import ai.ixnevio.common.telemetry.metric.TelemetryMetric
import ai.ixnevio.common.telemetry.service.TelemetryMetricClient
import ai.ixnevio.unit.plugin.test.input.TestInputParametersStats

/**
 * As a Kotlin object, its metric properties are initialized once, on first access, and every call
 * below reuses the same instances, so changing a name or label here changes what every caller
 * reports.
 */
object IxnevioPluginTelemetry {

    /**
     * PLUGIN_LAUNCHED_FROM_METHOD and PLUGIN_LAUNCHED_FROM_CURSOR both use the name
     * plugin_launched and differ only in the from label, method versus cursor, so the two must
     * keep the same name to stay grouped.
     */
    val PLUGIN_LAUNCHED_FROM_METHOD: TelemetryMetric = Metric.builder()
        .name("plugin_launched")
        .label("from", "method")
        .build()

    val PLUGIN_LAUNCHED_FROM_CURSOR: TelemetryMetric = Metric.builder()
        .name("plugin_launched")
        .label("from", "cursor")
        .build()

    /**
     * The only metric here recorded through gauge instead of increment, by pluginLaunchTime.
     */
    val PLUGIN_LAUNCH_TIME: TelemetryMetric = Metric.builder()
        .name("plugin_launch_time")
        .build()

    val SUMMARY_TAB_VISITED: TelemetryMetric = Metric.builder()
        .name("summary_tab_visited")
        .build()

    val RESOURCES_TAB_VISITED: TelemetryMetric = Metric.builder()
        .name("resources_tab_visited")
        .build()

    val SETTINGS_TAB_VISITED: TelemetryMetric = Metric.builder()
        .name("settings_tab_visited")
        .build()

    val INVITE_FRIENDS_TAB_VISITED: TelemetryMetric = Metric.builder()
        .name("invite_friends_tab_visited")
        .build()

    val FRIEND_INVITED: TelemetryMetric = Metric.builder()
        .name("friend_invited")
        .build()

    val EMAIL_LOGIN_USER: TelemetryMetric = Metric.builder()
        .name("email_login_user")
        .build()

    val SETTINGS_UPDATED: TelemetryMetric = Metric.builder()
        .name("settings_updated")
        .build()

    val NEW_SOURCE_CODE_FILE_TESTED: TelemetryMetric = Metric.builder()
        .name("new_source_code_file_tested")
        .build()

    val TEST_CASE_GENERATED: TelemetryMetric = Metric.builder()
        .name("test_case_generated")
        .build()

    /**
     * This and the next metric share one name; testCasesGeneratedByAutocomplete uses its Boolean
     * argument to choose between the root and path label values.
     */
    val TEST_CASE_GENERATED_BY_AUTOCOMPLETE_FROM_ROOT: TelemetryMetric = Metric.builder()
        .name("test_case_generated_by_autocomplete")
        .label("from", "root")
        .build()

    val TEST_CASE_GENERATED_BY_AUTOCOMPLETE_FROM_PATH: TelemetryMetric =  Metric.builder()
        .name("test_case_generated_by_autocomplete")
        .label("from", "path")
        .build()

    val TEST_CASE_GENERATED_BY_USER: TelemetryMetric = Metric.builder()
        .name("test_case_generated_by_user")
        .build()

    val TEST_CASE_FAIL_AUTOCOMPLETE: TelemetryMetric = Metric.builder()
        .name("test_case_fail_autocomplete")
        .build()

    val TEST_CASE_HANDLE_EXCEPTION: TelemetryMetric = Metric.builder()
        .name("test_case_handle_exception")
        .build()

    val TEST_CASE_HAS_MOCKED_STATIC_CALL: TelemetryMetric = Metric.builder()
        .name("test_case_has_mocked_static_call")
        .build()

    val TEST_CASE_HAS_REAL_STATIC_CALL: TelemetryMetric = Metric.builder()
        .name("test_case_has_real_static_call")
        .build()

    val TEST_CASE_HAS_MOCK: TelemetryMetric = Metric.builder()
        .name("test_case_has_mock")
        .build()

    val TEST_CASE_HAS_STUB_USING_CONSTRUCTOR: TelemetryMetric = Metric.builder()
        .name("test_case_has_stub_using_constructor")
        .build()

    val TEST_CASE_HAS_STUB_USING_FACTORY: TelemetryMetric = Metric.builder()
        .name("test_case_has_stub_using_factory")
        .build()

    val TEST_CASE_HAS_COLLECTION_USING_DEFAULT: TelemetryMetric = Metric.builder()
        .name("test_case_has_collection_using_default")
        .build()

    val TEST_CASE_HAS_COLLECTION_USING_CONSTRUCTOR: TelemetryMetric = Metric.builder()
        .name("test_case_has_collection_using_constructor")
        .build()

    val TEST_CASE_HAS_COLLECTION_USING_FACTORY: TelemetryMetric = Metric.builder()
        .name("test_case_has_collection_using_factory")
        .build()

    val TEST_CASE_HAS_ARRAY_USING_DEFAULT: TelemetryMetric = Metric.builder()
        .name("test_case_has_array_using_default")
        .build()

    val TEST_CASE_HAS_ARRAY_USING_FACTORY: TelemetryMetric = Metric.builder()
        .name("test_case_has_array_using_factory")
        .build()

    val TEST_LINES_ADDED: TelemetryMetric = Metric.builder()
        .name("test_lines_added")
        .build()

    /**
     * The six ENVIRONMENT_SETUP metrics all use the name environment_setup_error, each with a
     * distinct code label for one setup problem, and each is reported by its own environmentSetup
     * function below.
     */
    val ENVIRONMENT_SETUP_FILE_WITHOUT_CLASS_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "file_without_class")
        .build()

    val ENVIRONMENT_SETUP_CLASS_WITHOUT_TESTABLE_METHOD_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "class_without_testable_method")
        .build()

    val ENVIRONMENT_SETUP_TEST_FOLDER_DOES_NOT_EXIST_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "test_folder_does_not_exist")
        .build()

    val ENVIRONMENT_SETUP_UNIT_TEST_LIB_NOT_FOUND_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "unit_test_lib_not_found")
        .build()

    val ENVIRONMENT_SETUP_HAMCREST_NOT_FOUND_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "hamcrest_not_found")
        .build()

    val ENVIRONMENT_SETUP_JAVA_VERSION_ERROR: TelemetryMetric = Metric.builder()
        .name("environment_setup_error")
        .label("code", "java_version_mismatch")
        .build()

    /**
     * Fans one TestInputParametersStats out into twelve counters, each incremented by the matching
     * stats field, so a stats object with numberOfMocks 3 adds 3 to test_case_has_mock in the same
     * call that adds numberOfTestCases to test_case_generated. The increments run one after
     * another, so if one throws, the later ones in the list are not made.
     */
    fun testCasesStats(stats: TestInputParametersStats) {

        // TEST_CASE_GENERATED is counted from the stats total, apart from the by-user and
        // by-autocomplete counters, which callers report through their own functions below.
        TelemetryMetricClient.increment(TEST_CASE_GENERATED, stats.numberOfTestCases)
        TelemetryMetricClient.increment(TEST_CASE_HANDLE_EXCEPTION, stats.numberOfExceptionHandling)
        TelemetryMetricClient.increment(TEST_CASE_HAS_MOCKED_STATIC_CALL, stats.numberOfMockStaticCall)
        TelemetryMetricClient.increment(TEST_CASE_HAS_REAL_STATIC_CALL, stats.numberOfRealStaticCall)
        TelemetryMetricClient.increment(TEST_CASE_HAS_MOCK, stats.numberOfMocks)
        TelemetryMetricClient.increment(TEST_CASE_HAS_STUB_USING_CONSTRUCTOR, stats.numberOfStubsUsingConstructor)
        TelemetryMetricClient.increment(TEST_CASE_HAS_STUB_USING_FACTORY, stats.numberOfStubsUsingFactory)
        TelemetryMetricClient.increment(TEST_CASE_HAS_COLLECTION_USING_DEFAULT, stats.numberOfCollectionsUsingDefault)
        TelemetryMetricClient.increment(TEST_CASE_HAS_COLLECTION_USING_CONSTRUCTOR, stats.numberOfCollectionsUsingConstructor)
        TelemetryMetricClient.increment(TEST_CASE_HAS_COLLECTION_USING_FACTORY, stats.numberOfCollectionsUsingFactory)
        TelemetryMetricClient.increment(TEST_CASE_HAS_ARRAY_USING_DEFAULT, stats.numberOfArraysUsingDefault)
        TelemetryMetricClient.increment(TEST_CASE_HAS_ARRAY_USING_FACTORY, stats.numberOfArraysUsingFactory)
    }

    /**
     * The launch functions take no count, so each call adds one to its labelled plugin_launched
     * metric.
     */
    fun pluginLaunchedFromCursor() {
        TelemetryMetricClient.increment(PLUGIN_LAUNCHED_FROM_CURSOR)
    }

    fun pluginLaunchedFromMethod() {
        TelemetryMetricClient.increment(PLUGIN_LAUNCHED_FROM_METHOD)
    }

    fun environmentSetupJavaVersionError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_JAVA_VERSION_ERROR)
    }

    fun environmentSetupFileWithoutClassError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_FILE_WITHOUT_CLASS_ERROR)
    }

    fun environmentSetupClassWithoutTestableMethodError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_CLASS_WITHOUT_TESTABLE_METHOD_ERROR)
    }

    fun environmentSetupTestFolderDoesNotExistError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_TEST_FOLDER_DOES_NOT_EXIST_ERROR)
    }

    fun environmentSetupUnitTestLibNotFoundError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_UNIT_TEST_LIB_NOT_FOUND_ERROR)
    }

    fun environmentSetupHamcrestLibNotFoundError() {
        TelemetryMetricClient.increment(ENVIRONMENT_SETUP_HAMCREST_NOT_FOUND_ERROR)
    }

    /**
     * The settings, invite, login and tab functions each add one per call to their own unlabelled
     * metric.
     */
    fun settingsUpdated() {
        TelemetryMetricClient.increment(SETTINGS_UPDATED)
    }

    fun friendInvited() {
        TelemetryMetricClient.increment(FRIEND_INVITED)
    }

    fun emailLogin() {
        TelemetryMetricClient.increment(EMAIL_LOGIN_USER)
    }

    fun inviteFriendsTabVisited() {
        TelemetryMetricClient.increment(INVITE_FRIENDS_TAB_VISITED)
    }

    fun settingsTabVisited() {
        TelemetryMetricClient.increment(SETTINGS_TAB_VISITED)
    }

    /**
     * Passes the Long to gauge unchanged; nothing here converts units, so the value is in whatever
     * unit the caller measured.
     */
    fun pluginLaunchTime(time: Long) {
        TelemetryMetricClient.gauge(PLUGIN_LAUNCH_TIME, time)
    }

    fun resourcesTabVisited() {
        TelemetryMetricClient.increment(RESOURCES_TAB_VISITED)
    }

    fun summaryTabVisited() {
        TelemetryMetricClient.increment(SUMMARY_TAB_VISITED)
    }

    fun newSourceCodeFileTested() {
        TelemetryMetricClient.increment(NEW_SOURCE_CODE_FILE_TESTED)
    }

    /**
     * When root is true, numberOfTests goes to the from=root metric, and when it is false, to
     * from=path; for example testCasesGeneratedByAutocomplete(4, false) adds 4 under
     * test_case_generated_by_autocomplete with label from=path and nothing under root.
     */
    fun testCasesGeneratedByAutocomplete(numberOfTests: Int, root: Boolean) {
        if (root) {
            TelemetryMetricClient.increment(TEST_CASE_GENERATED_BY_AUTOCOMPLETE_FROM_ROOT, numberOfTests)
        } else {
            TelemetryMetricClient.increment(TEST_CASE_GENERATED_BY_AUTOCOMPLETE_FROM_PATH, numberOfTests)
        }
    }

    /**
     * Unlike the launch and tab functions, this one and the next two take a count and add all of
     * it in a single increment, not one per call.
     */
    fun testCaseGeneratedByUser(numberOfTests: Int) {
        TelemetryMetricClient.increment(TEST_CASE_GENERATED_BY_USER, numberOfTests)
    }

    fun testCasesFailAutoComplete(numberOfTests: Int) {
        TelemetryMetricClient.increment(TEST_CASE_FAIL_AUTOCOMPLETE, numberOfTests)
    }

    /**
     * Adds the number of lines as given; the caller decides how lines are counted.
     */
    fun testLinesAdded(numberOfLines: Int) {
        TelemetryMetricClient.increment(TEST_LINES_ADDED, numberOfLines)
    }
}

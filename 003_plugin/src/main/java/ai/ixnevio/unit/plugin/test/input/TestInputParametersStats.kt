/*
 * Mutable counters filled by InspectorTestInputParametersStats, all starting at zero; test cases
 * and exception handling are counted per path, the rest per distinct value.
 */
package ai.ixnevio.unit.plugin.test.input

class TestInputParametersStats {
    var numberOfTestCases = 0
    var numberOfMocks = 0
    var numberOfStubs = 0
    var numberOfStubsUsingConstructor = 0
    var numberOfStubsUsingFactory = 0
    var numberOfCollectionsUsingDefault = 0
    var numberOfCollectionsUsingFactory = 0
    var numberOfCollectionsUsingConstructor = 0
    var numberOfArraysUsingDefault = 0
    var numberOfArraysUsingFactory = 0
    var numberOfExceptionHandling = 0
    var numberOfMockStaticCall = 0
    var numberOfRealStaticCall = 0
}

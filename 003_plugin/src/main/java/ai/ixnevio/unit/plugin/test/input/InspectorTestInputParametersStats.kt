/*
 * Walks extracted test input parameters and tallies, in a TestInputParametersStats, how each test
 * case builds its inputs. For every path of every method, it inspects the input values that are
 * not constructor-type, counts an exception result if there is one, and counts one test case. Each
 * value is counted by its type and, for stubs, arrays and collections, also by the kind of its
 * content. Values are deduplicated by uuid in a list kept on the instance, so later inspect calls
 * on the same object skip values seen in earlier calls.
 */
package ai.ixnevio.unit.plugin.test.input

import ai.ixnevio.core.extractor.TestInputsExtractorUtil
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.extractor.input.value.content.ArrayContent
import ai.ixnevio.core.extractor.input.value.content.CollectionContent
import ai.ixnevio.core.extractor.input.value.content.Content
import ai.ixnevio.core.extractor.input.value.content.MethodReturnContentFromNewInstance
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent

class InspectorTestInputParametersStats {
    /**
     * Uuids of values already counted; the list is never cleared, and values with a null uuid are
     * never added, so those count every time they appear.
     */
    private val processedUuids: MutableList<String> = mutableListOf()

    fun inspect(inputParameters: TestInputParameters): TestInputParametersStats {
        val stats = TestInputParametersStats()
        for (method in inputParameters.methods) {
            for (path in method.paths) {
                for (input in path.inputParameters) {
                    // Constructor-type parameters are left out of the mock, stub, array and
                    // collection counts.
                    if (!TestInputsExtractorUtil.isInputParameterConstructorType(input)) {
                        inspect(input, stats)
                    }
                }
                val result = path.findResultParameter()
                if (result != null) {
                    // A path counts as exception handling only when its result parameter exists
                    // and its value is of type EXCEPTION.
                    if (result.value.ixnevioType == IxnevioType.EXCEPTION) {
                        stats.numberOfExceptionHandling++
                    }
                }
                // Each path is one test case, whether or not it has a result.
                stats.numberOfTestCases++
            }
        }
        return stats
    }

    private fun inspect(inputParameter: InputParameter, stats: TestInputParametersStats) {
        for (value in inputParameter.allValues) {
            inspect(value, stats)
        }
    }

    private fun inspect(value: Value, stats: TestInputParametersStats) {
        // A value sharing a uuid with one already processed is skipped before any counter changes,
        // so a shared value is tallied once.
        if (this.processedUuids.contains(value.uuid)) {
            return
        }
        when (value.ixnevioType) {
            IxnevioType.MOCK -> {
                stats.numberOfMocks++
            }

            IxnevioType.OBJECT -> {
                stats.numberOfStubs++
                inspectStubContent(value.content, stats)
            }

            IxnevioType.ARRAY -> {
                inspectArrayContent(value.content, stats)
            }

            IxnevioType.COLLECTION -> {
                inspectCollectionContent(value.content, stats)
            }

            IxnevioType.REAL -> {
                stats.numberOfRealStaticCall++
            }

            IxnevioType.STATIC -> {
                stats.numberOfMockStaticCall++
            }

            else -> {
                // Other types are not counted
            }
        }

        if (value.uuid != null) {
            processedUuids.add(value.uuid)
        }

    }

    private fun inspectStubContent(content: Content?, stats: TestInputParametersStats) {
        if (content == null) {
            return
        }

        if (content is NewInstanceContent) {
            stats.numberOfStubsUsingConstructor++
        } else if (content is MethodReturnContentFromNewInstance) {
            stats.numberOfStubsUsingFactory++
        }
    }

    private fun inspectArrayContent(content: Content?, stats: TestInputParametersStats) {
        if (content == null) {
            return
        }

        if (content is ArrayContent) {
            stats.numberOfArraysUsingDefault++
        } else if (content is MethodReturnContentFromNewInstance) {
            stats.numberOfArraysUsingFactory++
        }
    }

    private fun inspectCollectionContent(content: Content?, stats: TestInputParametersStats) {
        if (content == null) {
            return
        }

        // Collection content with a target counts as built by a constructor, and one without a
        // target counts as default; other content kinds are not counted.
        if (content is CollectionContent && content.target != null) {
            stats.numberOfCollectionsUsingConstructor++
        } else if (content is CollectionContent && content.target == null) {
            stats.numberOfCollectionsUsingDefault++
        } else if (content is MethodReturnContentFromNewInstance) {
            stats.numberOfCollectionsUsingFactory++
        }

    }
}

/*
 * Builds the Swing layout for an object-selection dialog and gives subclasses a list of method
 * options and the exercised parameters. Each read of component rebuilds the panel and reassigns
 * currentPanel, basePanel and baseParametersPanel, so references taken earlier go stale. Both rows
 * are shown only when selectedClass was non-null at build time, and their inner panels start
 * hidden. getParameters needs parametersPanel assigned first.
 */
package ai.ixnevio.unit.plugin.ui.testcode.stub.method

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.testcode.stub.ParametersPanel
import ai.ixnevio.unit.plugin.ui.utils.MethodInfo
import ai.ixnevio.unit.plugin.ui.utils.getSignatureFromMethod

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel

import java.awt.BorderLayout

import javax.swing.JComponent

abstract class ObjectSelectionPanel : IxnevioComponent {

    protected var selectedClass: PsiClass? = null
    protected var currentPanel: DialogPanel? = null
    protected var basePanel: DialogPanel? = null
    protected var baseParametersPanel: DialogPanel? = null
    protected var parametersPanel: ParametersPanel? = null

    /**
     * Wraps the mapping in a read action because it reads PSI, and a method whose signature comes
     * back null throws at the !! below.
     */
    protected open fun getMethodOptions(methods: List<PsiMethod>): List<MethodInfo> {
        return ApplicationManager.getApplication().runReadAction(Computable {
            methods.map { method ->
                val signature = getSignatureFromMethod(method)
                val name = method.name
                // Joins parameter names, not types: parameters a and b give "a,b", and no
                // parameters give an empty string.
                val parametersTypes = method.parameterList.parameters.joinToString(",") { it.name }
                MethodInfo(signature!!, name, parametersTypes)
            }
        })
    }

    override val component: JComponent get() {
        currentPanel = panel {
            row {
                val cellBasePanel = cell(DialogPanel()).align(AlignX.FILL).visible(false)
                basePanel = cellBasePanel.component
                // BorderLayout lets a single child fill the whole panel.
                basePanel!!.layout = BorderLayout()
            }.bottomGap(BottomGap.SMALL).visible(selectedClass != null)
            // Parameters area is indented two levels below the base panel
            indent {
                indent {
                    row {
                        baseParametersPanel = cell(DialogPanel()).align(AlignX.FILL).align(AlignY.FILL)
                            .visible(false).component
                        baseParametersPanel!!.layout = BorderLayout()
                    }.visible(selectedClass != null)
                }
            }
        }
        return currentPanel!!
    }

    /**
     * Throws if parametersPanel is still null.
     */
    fun getParameters(): List<ParameterExercised> = parametersPanel!!.getParameters()
}

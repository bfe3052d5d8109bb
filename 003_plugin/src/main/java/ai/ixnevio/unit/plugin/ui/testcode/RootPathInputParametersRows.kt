package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised
import ai.ixnevio.core.extractor.input.value.content.NewInstanceContent
import ai.ixnevio.core.extractor.input.value.content.StaticMethodReturnContent
import ai.ixnevio.core.parser.model.BranchExpression
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.component.label.SPBasicLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPClickableLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel
import ai.ixnevio.unit.plugin.ui.testcode.input.SPActionValueComboBox
import ai.ixnevio.unit.plugin.ui.utils.IxnevioUIUtil
import com.intellij.collaboration.ui.CollaborationToolsUIUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import java.awt.Dimension

/**
 * Back action, then the path name with the method signature, and the path's phase on the right.
 */
internal fun Row.titleRow(panel: RootPathInputParametersPanel) {
    actionButton(object : DumbAwareAction(
        IxnevioBundle.message("header_back_button_text"),
        IxnevioBundle.message("header_back_button_text"), AllIcons.Actions.ArrowCollapse
    ) {
        override fun actionPerformed(e: AnActionEvent) {
            panel.returnPreviousPanel()
        }
    })
    cell(
        SPBasicLabel(
            panel.pathInputParameters.testPathName + " | " +
                    IxnevioUIUtil.extractSignatureFromMethodInputParameters(panel.methodInputParameters)
        )
    ).resizableColumn()
    cell(panel.phasePanel).align(AlignX.RIGHT)
}

internal fun Row.branchesHeaderRow() {
    cell(SPBoldLabel(IxnevioBundle.message("branches")))
}

/**
 * The clickable expression followed by ": true" in the success colour or ": false" in the error
 * colour.
 */
internal fun Row.branchRow(label: SPClickableLabel, branch: BranchExpression) {
    cell(label)
    cell(SPCommentLabel(": ${branch.isEvaluatedAs}").apply {
        foreground = if (branch.isEvaluatedAs) IxnevioColors.textSuccess() else IxnevioColors.textError()
    })
}

internal fun Row.noBranchesRow() {
    cell(SPCommentLabel(IxnevioBundle.message("no_branches")))
}

/**
 * Auto-complete and reset actions.
 */
internal fun Row.footerRow1(panel: RootPathInputParametersPanel) {
    panel.autoCompletedTestDataButton =
        button(IxnevioBundle.message("auto_complete_test_data")) { panel.autoCompleteTestData() }.component
    link(IxnevioBundle.message("reset_test_data")) { panel.resetToDefault() }
}

/**
 * The auto-complete outcome; hidden until auto-complete has run.
 */
internal fun Row.footerRow2(panel: RootPathInputParametersPanel) {
    panel.autoCompletedStatusLabel = SPLabel("").apply { isVisible = false }
    cell(panel.autoCompletedStatusLabel)
}

internal fun Row.footerRow3(panel: RootPathInputParametersPanel) {
    button(IxnevioBundle.message("generated_test_code")) { panel.previewCode() }
        .align(AlignX.RIGHT)
        .component.apply {
            CollaborationToolsUIUtil.defaultButton(this)
            preferredSize = Dimension(100, 35)
        }
}

internal fun comboBoxRow(panel: Panel, comboBox: SPActionValueComboBox) {
    panel.row {
        cell(comboBox).align(AlignX.FILL)
    }
}

/**
 * On a constructor choice (display text, signature) the path's object under test is rebuilt with
 * the chosen constructor or static factory: the path's constructor parameter is copied and given a
 * new instance (or static method return) content with the chosen member's parameters. The manager
 * stores it for the path and the panel shows it. Nothing happens when the signature is unknown or
 * the path has no constructor parameter.
 */
internal fun changeConstructorListener(
    testManager: TestGenerationManager,
    panel: RootPathInputParametersPanel
): (constructorSnapshotId: String, changedValue: Any?) -> Unit = { _, changedValue ->
    val classModel = testManager.classModel!!
    val constructor = classModel.constructors.firstOrNull { it.signature == changedValue }
    val current = panel.pathInputParameters.inputParameters.firstOrNull { it.isConstructorParameter() }
    if (constructor != null && current != null) {
        val className = classModel.classInformation.completeName
        val parameters = constructor.parameters.map { ParameterExercised(it.name, it.value.copy()) }
        val constructorInputParameter = current.copy()
        // A member returning the class itself is a static factory, as in ConstructorForTargetObjectPanel.
        constructorInputParameter.value.content =
            if (constructor.returnType == className) StaticMethodReturnContent(className, constructor.name, parameters)
            else NewInstanceContent(className, parameters)

        val pathInputParameters = panel.pathInputParameters
        testManager.updateConstructor(
            pathInputParameters.pathId,
            pathInputParameters.testPathName,
            constructor.signature,
            constructorInputParameter,
            panel.methodInputParameters
        )
        // The panel keeps its own copy of the path: it takes the same change.
        pathInputParameters.constructorSignature = constructor.signature
        pathInputParameters.inputParameters.removeIf { it.isConstructorParameter() }
        pathInputParameters.inputParameters.add(0, constructorInputParameter)
        panel.stackInputParameters.reloadInputParameters(pathInputParameters.inputParameters)
        panel.repopulate()
        panel.revalidate()
    }
}

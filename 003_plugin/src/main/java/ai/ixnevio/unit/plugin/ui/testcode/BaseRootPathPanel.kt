/*
 * Highlights one method test path in an IntelliJ editor and starts test generation from the paths
 * the user selected. highlightEditorMethodPath turns the method range, each path branch and each
 * internal method call into range highlighters stored in editorHighlighters. Branch highlighters
 * also carry their evaluated value under BRANCH_VALUE_KEY, which the mouse motion listener reads
 * to show a true/false balloon while the pointer is inside that range. clearHighlights resets the
 * editor markup, the balloons and the highlighter list. Subclasses build PathBeingTested entries
 * with loadPathsBeingTested, track them in pathSelection and pass grouped input parameters to
 * generateTest.
 */
package ai.ixnevio.unit.plugin.ui.testcode

import ai.ixnevio.core.extractor.input.parameter.MethodInfo
import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.core.parser.model.BranchExpression
import ai.ixnevio.core.parser.model.MethodWithPaths
import ai.ixnevio.core.parser.model.Path
import ai.ixnevio.core.parser.source.ExpressionRange
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.IxnevioComponent
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.utils.IxnevioEditorUtil

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.editor.markup.TextAttributesEffectsBuilder
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.ActionLink
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.Color
import java.awt.Font

import java.util.Comparator

import javax.swing.JButton
import javax.swing.JCheckBox

/**
 * Only branch highlighters get this value, so hovering a method or internal-call highlighter never
 * opens a balloon.
 */
val BRANCH_VALUE_KEY: Key<Boolean> = Key.create("ai.ixnevio.branches.value")

abstract class BaseRootPathPanel(
    internal val referenceEditor: EditorEx,
    internal val testManager: TestGenerationManager
) : IxnevioComponent {

    // Grows with each highlightEditorMethodPath call until clearHighlights empties it; every mouse
    // move walks the whole list.
    private var editorHighlighters = mutableListOf<RangeHighlighter>()
    // Holds at most one balloon per highlighter; a disposed entry is replaced on the next hover.
    private var editorHighlightersBalloon = mutableMapOf<RangeHighlighter, Balloon>()
    // Built once so that the same instance can be removed and re-added, which keeps the listener
    // registered only once.
    private val mouseMotionListener = createMouseMotionListener()

    // One checkbox per path; the selection helpers and revalidateSelectionButtons read only these
    // values.
    internal var pathSelection = mutableMapOf<PathBeingTested, JCheckBox>()

    // Earlier highlighters are not removed here, so two calls without clearHighlights leave both
    // sets visible and hoverable.
    fun highlightEditorMethodPath(method: MethodWithPaths, path: Path) {
        val entrypointHighlighter = createHighlighterBaseOnEntrypoint(method)
        val branchesHighlighters = createHighlightersBasedOnPathBranches(path)
        val internalMethodHighlighters = createHighlightersBasedOnPathInternalMethods(path)

        entrypointHighlighter?.let { editorHighlighters.add(it) }
        editorHighlighters.addAll(branchesHighlighters)
        editorHighlighters.addAll(internalMethodHighlighters)

        // A single mouse motion listener is kept registered on the editor across calls.
        referenceEditor.removeEditorMouseMotionListener(mouseMotionListener)
        referenceEditor.addEditorMouseMotionListener(mouseMotionListener)
    }

    fun moveEditorTo(method: MethodWithPaths) {
        IxnevioEditorUtil.moveToRange(referenceEditor, method.range.range)
    }

    fun moveEditorTo(branch: BranchExpression) {
        IxnevioEditorUtil.moveToRange(referenceEditor, branch.range)
    }

    // Yields null when the method has no range, and highlightEditorMethodPath then skips it.
    private fun createHighlighterBaseOnEntrypoint(method: MethodWithPaths) =
        method.range?.let { range -> createRangeHighlighter(range.range, buildAttributesForMethod()) }

    // A null call list counts as empty, but each call's range is asserted non-null and throws if
    // missing.
    private fun createHighlightersBasedOnPathInternalMethods(path: Path) =
        (path.internalMethodsCallsRelatedToBranches ?: emptyList())
            .map { methodRange -> createRangeHighlighter(methodRange.range!!, buildAttributesForMethod()) }

    // Branches without a range are dropped by mapNotNull, so they get neither a highlight nor a
    // balloon.
    private fun createHighlightersBasedOnPathBranches(path: Path) =
        path.branches.mapNotNull { branch ->
            branch.range?.let { branchRange ->
                val evaluatedAs = branch.isEvaluatedAs
                createRangeHighlighter(branchRange, buildAttributesForBranches(evaluatedAs))
                    .also { it.putUserData(BRANCH_VALUE_KEY, evaluatedAs) }
            }
        }

    private fun createMouseMotionListener(): EditorMouseMotionListener = object : EditorMouseMotionListener {
        override fun mouseMoved(e: EditorMouseEvent) {
            // Converts the pixel point to line and column so it can be compared with the
            // highlighter bounds.
            val mousePosition = e.editor.xyToLogicalPosition(e.mouseEvent.point)
            notifyEditorHighlightersBalloons(e, mousePosition)
        }
    }

    // Pointer inside a range opens a balloon if there is no live one; pointer outside hides any
    // balloon for that range, so moving off a branch closes its balloon.
    private fun notifyEditorHighlightersBalloons(e: EditorMouseEvent, mousePosition: LogicalPosition) {
        editorHighlighters.forEach { highlighter ->
            if (isMouseOverHighlight(e.editor, highlighter, mousePosition)) {
                val currentBalloon = editorHighlightersBalloon[highlighter]
                // Without this check a new balloon would open on every motion event while the
                // pointer stays inside the range.
                if (currentBalloon == null || currentBalloon.isDisposed) {
                    val evaluationValue = highlighter.getUserData(BRANCH_VALUE_KEY)
                    if (evaluationValue != null) {
                        createBranchBalloon(e.editor, highlighter, evaluationValue)
                            .also { editorHighlightersBalloon[highlighter] = it }
                    }
                }
            } else editorHighlightersBalloon[highlighter]?.hide()
        }
    }

    // The balloon text is just "true" or "false", taken from the branch evaluation.
    private fun createBranchBalloon(editor: Editor, highlighter: RangeHighlighter, evaluationValue: Boolean): Balloon {
        val background = UIUtil.getToolTipBackground()
        val currentBalloon = JBPopupFactory.getInstance()
            .createHtmlTextBalloonBuilder(evaluationValue.toString(), null, background, null)
            .setBorderColor(JBColor.border())
            .setShadow(false)
            .setBorderInsets(JBUI.insets(3, 5))
            .setShowCallout(true)
            .createBalloon()

        // The callout is anchored five characters after the range start; on a range shorter than
        // that, the anchor falls past its end.
        val referencePosition = editor.offsetToLogicalPosition(highlighter.startOffset + 5)
        val balloonPosition = editor.logicalPositionToXY(referencePosition)
        currentBalloon.show(RelativePoint(editor.component, balloonPosition), Balloon.Position.above)
        return currentBalloon
    }

    private fun isMouseOverHighlight(editor: Editor, highlighter: RangeHighlighter, mousePosition: LogicalPosition): Boolean {
        val startPosition = editor.offsetToLogicalPosition(highlighter.startOffset)
        val endPosition = editor.offsetToLogicalPosition(highlighter.endOffset)
        // LogicalPosition is Comparable, line first, then column: for (4,8)..(4,20), mouse (4,12)
        // is inside and (5,0) is outside. On multi-line ranges, any column on a middle line
        // counts.
        val highlightRange = startPosition..endPosition
        return highlightRange.contains(mousePosition)
    }

    // true is drawn in the success color, false in the error color.
    private fun colorByEvaluationValue(evaluatedAs: Boolean) =
        if (evaluatedAs) IxnevioColors.textSuccess() else IxnevioColors.textError()

    private fun buildAttributesForBranches(evaluation: Boolean): TextAttributes {
        val color = colorByEvaluationValue(evaluation)
        val myAttributes = TextAttributes()
        addUnderscoreEffect(myAttributes, color)
        // xor toggles the italic bit; on a new TextAttributes this turns italic on.
        myAttributes.fontType = myAttributes.fontType xor Font.ITALIC
        myAttributes.foregroundColor = color
        myAttributes.effectColor = color
        return myAttributes
    }

    // Method ranges get a white underline and italic but keep the editor's own text color.
    private fun buildAttributesForMethod(): TextAttributes {
        val myAttributes = TextAttributes()
        val color = JBColor.WHITE
        addUnderscoreEffect(myAttributes, color)
        myAttributes.fontType = myAttributes.fontType xor Font.ITALIC
        return myAttributes
    }

    fun clearHighlights() {
        // This removes every highlighter in the editor's markup model, not only the ones this
        // panel added.
        referenceEditor.markupModel.removeAllHighlighters()
        // Balloons are hidden before the map is cleared; otherwise they would stay on screen with
        // no reference left to hide them.
        editorHighlightersBalloon.values.forEach { it.hide() }
        editorHighlightersBalloon.clear()
        editorHighlighters.clear()
    }

    private fun createRangeHighlighter(range: ExpressionRange, attributes: TextAttributes): RangeHighlighter {
        // ExpressionRange is 1-based and the editor is 0-based. Begin column is shifted but end
        // column is not, so end lands just past the last character: begin (3,5), end (3,9) becomes
        // (2,4)..(2,9), five characters.
        val methodStart = referenceEditor.logicalPositionToOffset(LogicalPosition(range.begin.line - 1, range.begin.column - 1))
        val methodEnd = referenceEditor.logicalPositionToOffset(LogicalPosition(range.end.line - 1, range.end.column))
        // Layer just below the maximum so the highlight is drawn above almost everything else
        return referenceEditor.markupModel.addRangeHighlighter(
            methodStart, methodEnd, Int.MAX_VALUE - 1, attributes, HighlighterTargetArea.EXACT_RANGE
        )
    }

    private fun addUnderscoreEffect(attr: TextAttributes, color: Color) {
        TextAttributesEffectsBuilder.create(attr)
            .coverWith(EffectType.LINE_UNDERSCORE, color)
            .applyTo(attr)
    }

    // Wraps the single, possibly null, path parameters into a list; throws if copyWith returns
    // null.
    protected fun createMethodInputParameters(methodInputParameters: MethodInputParameters, pathInputParameters: PathInputParameters?): MethodInputParameters =
        methodInputParameters.copyWith(listOf(pathInputParameters))!!

    // With an empty map this is true while anyPathIsSelected is false.
    private fun allPathsAreSelected() = pathSelection.values.all { it.isSelected }

    private fun anyPathIsSelected() = pathSelection.values.any { it.isSelected }

    // The select-all link shows only while some path is unchecked, and unselect-all only when all
    // are checked. The button needs at least one checked path. With no paths, unselect-all shows
    // and the button is disabled.
    internal fun revalidateSelectionButtons(selectAllLabel: ActionLink, unselectAllLabel: ActionLink, button: JButton) {
        val allPathsAreSelected = allPathsAreSelected()
        selectAllLabel.isVisible = !allPathsAreSelected
        unselectAllLabel.isVisible = allPathsAreSelected
        button.isEnabled = anyPathIsSelected()
    }

    // Produces one entry per path input parameter, not per path: a path with three parameter sets
    // yields three entries, a path with none yields none.
    protected fun loadPathsBeingTested(method: MethodWithPaths, comparator: Comparator<PathBeingTested>): List<PathBeingTested> =
        method.paths.flatMap { path ->
            val (methodInputParameters, pathInputParameters) = testManager
                .inputParameters().findByModelPath(method, path)
            pathInputParameters.map { pathInputParameter ->
                val testPathName = pathInputParameter.testPathName
                val pathMethodInputParameters = methodInputParameters.copyWith(listOf(pathInputParameter))
                PathBeingTested(testPathName, method, path, pathMethodInputParameters, pathInputParameter)
            }
        }.sortedWith(comparator)

    // Each group is folded by ID into one MethodInputParameters; reduce throws on an empty group.
    protected fun generateTest(methodsGrouped: Map<MethodInfo, List<MethodInputParameters>>, callback: () -> Unit) {
        val methodInputParameters = methodsGrouped.map { (_, group) ->
            group.reduce { acc, next -> acc.merge(next, TestInputParameters.MergeBy.ID) }
        }
        // Throws if the manager has no class model loaded.
        val newInputParameters = TestInputParameters(testManager.classModel!!.fingerprint, methodInputParameters)
        testManager.generateTest(newInputParameters, true, false) { callback() }
    }

}

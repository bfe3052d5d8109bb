/*
 * Shows a batch test-generation suite as a Swing tree of package, test-class and method nodes
 * inside a scroll pane. updateSuite merges each newer SuiteBatchStatus snapshot into one retained
 * root, reusing nodes matched by description and rewriting their status flags, then either shows
 * that root or hands off to updateFilter. With an active filter, updateFilter works on a copy of
 * the root: it marks each node valid or not, prunes the invalid branches and shows the copy in
 * place of the retained root. The cell renderer and getStatusIcon turn each node's flags into an
 * icon, and selection changes are forwarded to every registered NodeSelectedListener.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.test.generated.TestExecutionStatus
import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.BaseNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.MethodNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.PackageNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.RootNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.nodes.TestNode
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.BaseBatchStatus
import ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.SuiteBatchStatus

import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.time.LocalDateTime
import java.util.Collections
import java.util.function.Consumer

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.ScrollPaneConstants
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class TreePanel(val project: Project) : JPanel() {
    private val tree: Tree
    private val rootNode: RootNode
    private val nodeSelectedListeners = mutableListOf<NodeSelectedListener>()
    /**
     * Null until updateFilter is first called; kept so that each later updateSuite reapplies the
     * same filter to the rebuilt tree.
     */
    private var filterOptions: FilterOptions? = null
    private var suite: SuiteBatchStatus? = null
    /**
     * Timestamp of the last snapshot that was applied; a snapshot whose lastUpdate is not strictly
     * later than this is ignored.
     */
    private var lastSuiteUpdate: LocalDateTime? = null
    private val current = this

    init {
        layout = BorderLayout()
        border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
        val contentPanel = JPanel()
        contentPanel.layout = BorderLayout()

        // The scroll pane wraps contentPanel rather than the tree itself, and the tree fills its
        // centre.
        val treeScrollPane = ScrollPaneFactory.createScrollPane(contentPanel, true)
        treeScrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
        treeScrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED

        tree = Tree()
        rootNode = RootNode(project.name)
        // The root starts hidden; updateSuite and updateFilter make it visible once it has at
        // least one child.
        tree.isRootVisible = false
        tree.rowHeight = 25
        // A click count of 0 turns off JTree's own click-to-expand, so the mouse listener's
        // single-click toggle is the only click-driven expand or collapse.
        tree.toggleClickCount = 0
        tree.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                expandSelectedPath()
            }
        })
        // Listeners fire only when the last selected component is a BaseNode; a cleared selection
        // gives null, and then nothing is sent.
        tree.addTreeSelectionListener {
            if (tree.lastSelectedPathComponent != null && tree.lastSelectedPathComponent is BaseNode<*>) {
                nodeSelectedListeners.forEach(Consumer { treeNodeSelectedListener: NodeSelectedListener -> treeNodeSelectedListener.testSelected(tree.lastSelectedPathComponent as BaseNode<*>) })
            }
        }
        tree.cellRenderer = object : ColoredTreeCellRenderer() {
            override fun customizeCellRenderer(
                tree: JTree,
                value: Any,
                selected: Boolean,
                expanded: Boolean,
                leaf: Boolean,
                row: Int,
                hasFocus: Boolean
            ) {
                // The root shows only its description, with no icon; packages, test classes and
                // methods get a status icon; any other value adds no text.
                if (value is RootNode) {
                    append(value.description)
                } else if (value is PackageNode) {
                    val packageName = value.description
                    // A blank package description is shown as the localized default-package label
                    // instead of an empty row.
                    val name = if (!packageName.isBlank()) packageName else IxnevioBundle.message("default_package")
                    append(name)
                    setIcon(this@TreePanel.getStatusIcon(value))
                } else if (value is MethodNode || value is TestNode) {
                    append((value as BaseNode<*>).description)
                    setIcon(this@TreePanel.getStatusIcon(value))
                }

                size = Dimension(getSize().width, 50)
            }
        }
        contentPanel.add(tree, BorderLayout.CENTER)
        add(treeScrollPane)
    }

    /**
     * Toggles the selected path between expanded and collapsed and does nothing when there is no
     * selection; updateSuite also uses it to restore the selected row's expansion.
     */
    private fun expandSelectedPath() {
        val selectionPath: TreePath? = tree.selectionPath
        if (selectionPath != null) {
            if (tree.isExpanded(selectionPath)) {
                tree.collapsePath(selectionPath)
            } else {
                tree.expandPath(selectionPath)
            }
        }
    }

    fun clear() {
        val model = tree.getModel() as DefaultTreeModel
        val rootNode = model.root as DefaultMutableTreeNode
        // This empties whichever root the model currently holds, which is the filtered copy while
        // a filter is active, and also the retained full tree.
        rootNode.removeAllChildren()
        // When no filter is active, the model root is this same object, so this call finds nothing
        // left to remove.
        this.rootNode.removeAllChildren()
        model.reload()
    }

    fun updateSuite(suite: SuiteBatchStatus) {
        current.suite = suite
        // A snapshot without a timestamp is dropped before anything else changes.
        if (suite.lastUpdate == null) return
        // isAfter is strict, so a second call carrying the same lastUpdate as the last applied one
        // returns here.
        if (lastSuiteUpdate != null && !suite.lastUpdate!!.isAfter(lastSuiteUpdate)) return

        // Every path below this line clears the busy indicator again.
        tree.setPaintBusy(true)
        // Viewport, selection and expansion are captured before the rebuild because model.reload
        // refreshes the whole tree structure; JTree.isExpanded returns false for a null path.
        val visibleRect = Rectangle(tree.visibleRect)
        val currentSelectionPath = tree.selectionPath
        val isExpanded = tree.isExpanded(currentSelectionPath)
        lastSuiteUpdate = suite.lastUpdate

        // Merges into the existing root: nodes that are missing from the new snapshot are not
        // removed and stay in the tree.
        buildNodes(rootNode, suite)
        tree.isRootVisible = Collections.list(rootNode.children()).isNotEmpty()
        // With an active filter, updateFilter shows a filtered copy and expands everything, so
        // selection and scroll position are not restored on this path.
        if (filterOptions != null && filterOptions!!.hasAnyFilter()) {
            updateFilter(current.filterOptions!!)
            tree.setPaintBusy(false)
            return
        }

        val model = tree.getModel() as DefaultTreeModel
        // Puts the full retained root back into the model in case a filtered copy was shown
        // before.
        model.setRoot(rootNode)
        model.reload()
        tree.setSelectionPath(currentSelectionPath)
        // Only the selected path's expanded state is reapplied; other expanded rows are not.
        if (isExpanded) expandSelectedPath()
        tree.scrollRectToVisible(visibleRect)
        tree.setPaintBusy(false)
    }

    internal fun updateFilter(options: FilterOptions) {
        this.filterOptions = options

        // With no active filter, the retained root itself is shown unfiltered.
        var referenceRootNode = rootNode
        if (filterOptions != null && filterOptions!!.hasAnyFilter()) {
            // Validity marks and removals are applied to a copy, not to rootNode.
            referenceRootNode = rootNode.copy()
            filterNode(referenceRootNode)
            removeNotValidNodes(referenceRootNode)
        }
        tree.isRootVisible = Collections.list(referenceRootNode.children()).isNotEmpty()
        val model = tree.getModel() as DefaultTreeModel
        model.setRoot(referenceRootNode)
        model.reload()
        // Expands every row after each filter change, including a change that clears the filter.
        TreeUtil.expandAll(tree)
    }

    /**
     * Expands the whole tree only when the shown root holds exactly one package and that package
     * holds exactly one child; the casts assume the model root is a RootNode and its children are
     * PackageNodes.
     */
    fun finish() {
        val model = tree.getModel() as DefaultTreeModel
        val rootNode = model.root as RootNode
        if (rootNode.childCount == 1) {
            val childAt = rootNode.getChildAt(0) as PackageNode
            if (childAt.childCount == 1) {
                TreeUtil.expandAll(tree)
            }
        }
    }

    /**
     * Works top-down. A matching package marks valid only those children that share its status,
     * plus its ancestors. A non-matching package is checked test by test, and a non-matching test
     * method by method. Example with only failed set: a SUCCESS package fails, its FAILED test
     * matches, that test's FAILED methods become valid, and makeAllParentVisible then marks the
     * package valid again. Methods under a matching package are not visited, so they keep whatever
     * isValid they already carry.
     */
    private fun filterNode(rootNode: RootNode) {
        val packageNodes = Collections.list(rootNode.children()).map {it as BaseNode<PackageNode>}
        for (packageNode in packageNodes) {
            val validPackage = checkIfNodeApplyCurrentFilter(packageNode)
            packageNode.isValid = validPackage
            if (validPackage) {
                makeAllChildWithSameStatusVisible(packageNode)
                makeAllParentVisible(packageNode)
            } else {
                val testsNodes = Collections.list(packageNode.children()).map {it as BaseNode<TestNode>}
                for (testNode in testsNodes) {
                    val validTest = checkIfNodeApplyCurrentFilter(testNode)
                    testNode.isValid = validTest
                    if (validTest) {
                        makeAllChildWithSameStatusVisible(testNode)
                        makeAllParentVisible(testNode)
                    } else {
                        val methodNodes = Collections.list(testNode.children()).map {it as BaseNode<MethodNode>}
                        for (methodNode in methodNodes) {
                            val isValid = checkIfNodeApplyCurrentFilter(methodNode)
                            methodNode.isValid = isValid
                            if (isValid) {
                                makeAllParentVisible(methodNode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks up from the node's parent, marking each ancestor valid, and stops at the RootNode or a
     * null parent, so the root's own flag is left alone.
     */
    private fun makeAllParentVisible(packageNode: BaseNode<*>) {
        var parentNode = packageNode.getParent()?.takeIf { it !is RootNode } as BaseNode<*>?
        while (parentNode != null) {
            parentNode.isValid = true
            parentNode = parentNode.getParent()?.takeIf { it !is RootNode } as BaseNode<*>?
        }
    }

    private fun makeAllChildWithSameStatusVisible(parentNode: BaseNode<*>) {
        val children = Collections.list(parentNode.children())
        for (child in children) {
            val childNode = child as BaseNode<*>
            // Overwrites any earlier mark: a SUCCESS method under a FAILED test becomes invalid
            // even if it matched before.
            childNode.isValid = parentNode.status == childNode.status
        }
    }

    /**
     * Builds three levels (package, test class, method), each matched to an existing child by
     * description through createNode.
     */
    private fun buildNodes(root: RootNode, suite: SuiteBatchStatus) {
        suite.packages.toList().forEach({ packageStatus ->
            val packageNode = createNode(root, packageStatus) {
                // The !! throws if a package status has a null description.
                PackageNode(packageStatus.description!!, packageStatus.executionStatus, root)
            }
            packageStatus.tests.toList().forEach({ testStatus ->
                val testNode = createNode(packageNode, testStatus) {
                    TestNode(testStatus.className, testStatus.executionStatus, testStatus.phases, packageNode as PackageNode)
                }
                testStatus.methods.toList().forEach({ methodStatus ->
                    createNode(testNode, methodStatus) {
                        // The constructor's status is only used for a new node; createNode then
                        // applies setNodeStatus with methodStatus.
                        MethodNode(methodStatus.methodName, testStatus.executionStatus, testNode as TestNode)
                    }
                })
            })
        })
    }

    /**
     * Returns true when no filter is active. The text check is a case-insensitive substring match
     * on the description, and each state clause also needs the text to match when text is given.
     * Example: with failed set and text "login", a FAILED "LoginTest" matches and a SUCCESS
     * "LoginTest" does not. With only text and no state filter, the last clause matches
     * "LoginTest". The disabled option tests SKIPPED status, while the skipped option tests the
     * skipped flag.
     */
    private fun checkIfNodeApplyCurrentFilter(node: BaseNode<*>): Boolean {
        val filterOptions = this.filterOptions
        var shouldBeAdded = true
        if (filterOptions != null && filterOptions.hasAnyFilter()) {
            val isEmptyText = filterOptions.text == null || filterOptions.text!!.isBlank()
            val isContainedText = !isEmptyText
                    && node.description.lowercase().contains(filterOptions.text!!.lowercase())
            shouldBeAdded = (filterOptions.passed == true
                    && node.status == TestExecutionStatus.SUCCESS
                    && (isEmptyText || isContainedText))
                    || (filterOptions.failed == true
                    && node.status == TestExecutionStatus.FAILED
                    && (isEmptyText || isContainedText))
                    || (filterOptions.disabled == true
                    && node.status == TestExecutionStatus.SKIPPED
                    && (isEmptyText || isContainedText))
                    || (filterOptions.error == true
                    && node.compilationError == true
                    && (isEmptyText || isContainedText))
                    || (filterOptions.skipped == true
                    && node.skipped == true
                    && (isEmptyText || isContainedText))
                    || (isContainedText && !filterOptions.hasAnyStateFilter())
        }
        return shouldBeAdded
    }

    /**
     * An invalid node that has a baseParent is removed together with its subtree, without
     * descending into it. A node without a baseParent is never removed, only descended into.
     */
    private fun removeNotValidNodes(node: BaseNode<*>) {
        val baseParent = node.baseParent
        if (!node.isValid && baseParent != null) {
            baseParent.remove(node)
        } else {
            // Children are first copied to a list so that removals during the loop do not disturb
            // the iteration over siblings.
            val nodes = Collections.list(node.children()).map{ it as BaseNode<*> }
            for (n in nodes) {
                removeNotValidNodes(n)
            }
        }
    }

    /**
     * Does a linear search for the first child whose description equals the status description,
     * and creates and appends a node only when none is found. Two statuses with the same
     * description therefore share one node, and the later one's flags are applied last. The status
     * is always applied, whether the node is new or reused.
     */
    private fun createNode(parentNode: BaseNode<*>, referenceStatus: BaseBatchStatus, instantiateNode: () -> BaseNode<*> ): BaseNode<*> {
        var referenceNode: BaseNode<*>? = null
        var found = false
        for (childNodeIndex in 0 until parentNode.childCount) {
            val childPackageNode = parentNode.getChildAt(childNodeIndex) as BaseNode<*>
            if (childPackageNode.description == referenceStatus.description) {
                referenceNode = childPackageNode
                found = true
                break
            }
        }
        if (!found) {
            referenceNode = instantiateNode()
            parentNode.add(referenceNode)
        }
        setNodeStatus(referenceStatus, referenceNode!!)
        return referenceNode
    }

    /**
     * Priority order: compilation error, then timeout, then skipped, then generation error, then
     * plain status. A flagged node gets a null status, so status-based filters do not match it.
     * The flags are only set here, never reset, so a reused node keeps a flag once it has been
     * set.
     */
    private fun setNodeStatus(referenceMethod: BaseBatchStatus, referenceMethodNode: BaseNode<*>) {
        val newStatus = referenceMethod.executionStatus
        val compilationError = referenceMethod.compilationError
        val timeoutError = referenceMethod.timeoutError
        val generationError = referenceMethod.generationError
        val skipped = referenceMethod.skipped

        if (compilationError) {
            referenceMethodNode.compilationError = true
            referenceMethodNode.status = null
        } else if (timeoutError) {
            referenceMethodNode.timeoutError = true
            referenceMethodNode.status = null
        } else if (skipped) {
            referenceMethodNode.skipped = true
            referenceMethodNode.status = null
        } else if (generationError != null) {
            referenceMethodNode.generationError = generationError
            referenceMethodNode.status = null
        } else if (referenceMethodNode.status != newStatus) {
            referenceMethodNode.status = newStatus
        }
    }

    /**
     * Checks the flags in roughly the same order as setNodeStatus. A timeout shows the failed
     * icon; RUNNING and CREATED show the default icon. A null status with no flags shows no icon.
     */
    private fun getStatusIcon(node: BaseNode<*>): Icon? {
        val status = node.status
        val compilationError = node.compilationError
        val timeoutError = node.timeoutError
        val generationError = node.generationError
        val skipped = node.skipped
        return if (compilationError == true) getNotCompilingIcon(node)
        else if (timeoutError == true) getFailedIcon(node)
        else if (skipped == true) IxnevioIcons.testSkipped()
        else if (generationError != null) IxnevioIcons.generationError()
        else if (listOf(TestExecutionStatus.RUNNING, TestExecutionStatus.CREATED).contains(
                status
            )
        ) getDefaultIcon(node)
        else if (status == TestExecutionStatus.SKIPPED) getWarningIcon(node)
        else if (status == TestExecutionStatus.FAILED) getFailedIcon(node)
        else if (status == TestExecutionStatus.SUCCESS) getSuccessIcon(node)
        else null
    }

    private fun getNotCompilingIcon(node: BaseNode<*>): Icon? =
        when (node) {
            is PackageNode -> IxnevioIcons.packageNotCompile()
            is TestNode -> IxnevioIcons.classNotCompile()
            is MethodNode -> IxnevioIcons.testNotCompile()
            else -> null
        }

    /**
     * Has no MethodNode case, so a running or created method is drawn without an icon.
     */
    private fun getDefaultIcon(node: BaseNode<*>): Icon? =
        when (node) {
            is PackageNode -> IxnevioIcons.packageDefault()
            is TestNode -> IxnevioIcons.classDefault()
            else -> null
        }

    /**
     * Methods with SKIPPED status use the disabled-test icon rather than a warning icon.
     */
    private fun getWarningIcon(node: BaseNode<*>): Icon? =
        when (node) {
            is PackageNode -> IxnevioIcons.packageWarning()
            is TestNode -> IxnevioIcons.classWarning()
            is MethodNode -> IxnevioIcons.testDisabled()
            else -> null
        }

    private fun getSuccessIcon(node: BaseNode<*>): Icon? =
        when (node) {
            is PackageNode -> IxnevioIcons.packagePassed()
            is TestNode -> IxnevioIcons.classPassed()
            is MethodNode -> IxnevioIcons.testPassed()
            else -> null
        }

    private fun getFailedIcon(node: BaseNode<*>): Icon? =
        when (node) {
            is PackageNode -> IxnevioIcons.packageFailed()
            is TestNode -> IxnevioIcons.classFailed()
            is MethodNode -> IxnevioIcons.testFailed()
            else -> null
        }

    /**
     * There is no matching remove, and adding the same listener twice means it is notified twice.
     */
    internal fun addNodeSelectedListener(listener: NodeSelectedListener) {
        nodeSelectedListeners.add(listener)
    }

    /**
     * Recreates the border so that it takes up the current separator colour.
     */
    fun reload() {
        border = BorderFactory.createLineBorder(IxnevioColors.separatorBorder(), 1)
    }
}

/*
 * A text field with a popup list of options supplied by a pluggable SearchableBehavior, which
 * drives the field back through SearchableTextFieldCallback to add items, resize, swap the icon
 * border and rebuild the list. Each key release narrows the held items by asterisk-separated
 * substrings, rebuilds the list model and restarts a one-second timer whose firing asks the
 * behavior to search again. Choosing an item with Enter or a double click copies its description
 * into the field, closes the popup and passes the text to the callback lambda. Text is valid when
 * it equals the initial value or some held item's description, and the error outline shows only
 * once the dirty state is set.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

import ai.ixnevio.unit.plugin.ui.colors.IxnevioColors
import ai.ixnevio.unit.plugin.ui.icons.IxnevioAnimatedIcons
import ai.ixnevio.unit.plugin.ui.icons.IxnevioIcons
import ai.ixnevio.unit.plugin.ui.testcode.input.IxnevioBorder
import ai.ixnevio.unit.plugin.validation.DirtyState

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Locale

import javax.swing.BorderFactory
import javax.swing.DefaultListModel
import javax.swing.JPanel
import javax.swing.Timer
import javax.swing.border.Border
import javax.swing.border.MatteBorder

/**
 * While typed text matches no held item, the callback receives null rather than the text.
 */
class SPSearchableTextField(
    private val initialValue: String? = null,
    private val searchableBehavior: SearchableBehavior,
    private val callback: (String?) -> Unit
): JPanel(), ActionListener, SearchableTextFieldCallback {

    private val textField = JBTextField()
    private val options = JBList<Option>()
    private val optionsScrollPane = JBScrollPane(options)
    private var currentPopup: JBPopup? = null
    /**
     * During the JPanel constructor this field is still null, so revalidate checks it to skip the
     * border update until the initialisers have run.
     */
    private val current = this
    /**
     * Filtering removes entries in place, so items filtered out come back only through addItem.
     */
    private val listOfItems: MutableSet<Option> = mutableSetOf()
    /**
     * Debounce timer: each restart pushes actionPerformed back to one second after the latest
     * keystroke.
     */
    private val searchInputTimer = Timer(1_000, this)
    private val dirtyState = DirtyState(false)
    /**
     * Stays null until loadingBorder or searchBorder runs; revalidate combines it with the line
     * border.
     */
    private var iconBorder: Border? = null

    init {
        layout = BorderLayout()
        add(textField, BorderLayout.CENTER)
        val size = Dimension(100,28)
        textField.minimumSize = size
        textField.preferredSize = size
        options.border = BorderFactory.createEmptyBorder(5, 0, 0, 0)
        options.cellRenderer = searchableBehavior.itemRenderer()

        if(initialValue != null) {
            textField.text = initialValue
        }

        textField.addFocusListener(createTextFieldFocusListener())
        textField.addMouseListener(createTextFieldMouseListener())
        textField.addKeyListener(createTextFieldKeyListener())
        options.addMouseListener(createOptionsMouseListener())
        // The behavior gets this field as its callback before the initial search, so that search
        // can add items and resync.
        searchableBehavior.init(this)
        searchableBehavior.initialSearch(initialValue)
        // Builds the first model without opening the popup.
        synchronize(false)
    }

    private fun createOptionsMouseListener(): MouseAdapter {
        return object : MouseAdapter() {
            override fun mouseClicked(event: MouseEvent?) {
                val isDoubleClickEvent = event!!.clickCount == 2 && event.button == MouseEvent.BUTTON1
                val isSingleClickEvent = event.clickCount == 1 && event.button == MouseEvent.BUTTON1

                if (isDoubleClickEvent) {
                    // Sentinel rows are in the model but never in listOfItems, so clicking them
                    // selects nothing.
                    if(options.selectedIndex < 0 || !listOfItems.contains(options.model.getElementAt(options.selectedIndex))) {
                        return
                    }
                    val item = options.model.getElementAt(options.selectedIndex)
                    textField.text = item.description()
                    currentPopup!!.dispose()
                    // Filtering by the full description keeps only items whose description
                    // contains it.
                    filterListOfClasses(textField.text)
                    synchronize(false)
                    if (valueIsValid()) {
                        callback.invoke(textField.text)
                        validateTextField()
                        textField.transferFocusDownCycle()
                        revalidate()
                    }
                }

                if(isSingleClickEvent) {
                    // A click is treated as confirming only when the single remaining row's
                    // description already equals the text.
                    val isValidSelection = options.model.size == 1
                            && textField.text == options.model.getElementAt(0).description()
                    if (isValidSelection) {
                        // The only remaining option already matches the text, so the popup is closed
                        currentPopup!!.dispose()
                    }
                }
            }
        }
    }

    private fun createTextFieldFocusListener(): FocusAdapter {
        return object : FocusAdapter() {
            override fun focusGained(e: FocusEvent?) {
                textField.requestFocusInWindow()
                revalidate()
            }

            override fun focusLost(e: FocusEvent?) {
                textField.transferFocusDownCycle()
                revalidate()
            }
        }
    }

    private fun createTextFieldMouseListener(): MouseAdapter {
        return object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent?) {
                if (e!!.clickCount > 0 && e.source == textField) {
                    showOptionsPopup()
                }
            }
        }
    }

    private fun createTextFieldKeyListener(): KeyAdapter {
        return object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                textFieldKeyPressed(e)
            }
            override fun keyReleased(e: KeyEvent) {
                textFieldKeyReleased(e)
            }
        }
    }

    private fun textFieldKeyPressed(e: KeyEvent) {
        if (textField.isFocusOwner && e.keyCode == KeyEvent.VK_DOWN) {
            showOptionsPopup()
            var selectedIndex = options.selectedIndex + 1
            // With nothing selected the index is -1, so the first Down press selects row 0.
            selectedIndex = if(selectedIndex > options.model.size) options.selectedIndex else selectedIndex
            options.selectedIndex = selectedIndex
            options.ensureIndexIsVisible(selectedIndex)
        } else if (textField.isFocusOwner && e.keyCode == KeyEvent.VK_UP) {
            var selectedIndex = options.selectedIndex - 1
            // Up from row 0 stays on row 0.
            selectedIndex = if(selectedIndex < 0) 0 else selectedIndex
            options.selectedIndex = selectedIndex
            options.ensureIndexIsVisible(selectedIndex)
        }
    }

    private fun textFieldKeyReleased(e: KeyEvent) {
        // Arrow keys were handled on press, so their release must not refilter or restart the
        // search.
        val isKeyEvent = listOf(KeyEvent.VK_DOWN, KeyEvent.VK_UP).contains(e.keyCode)
        if (isKeyEvent) {
            return
        }
        // Enter accepts only a real item; a selected sentinel row falls through and nothing
        // happens.
        if (textField.isFocusOwner && e.keyCode == KeyEvent.VK_ENTER && options.selectedIndex >= 0
            && listOfItems.contains(options.model.getElementAt(options.selectedIndex))) {
            textField.text = options.model.getElementAt(options.selectedIndex).description()
            filterListOfClasses(textField.text)
            synchronize(false)
            currentPopup?.dispose()
            validateAndCallback(textField.text, true)
        } else if(e.keyCode != KeyEvent.VK_ENTER ) {
            startTimer()
            filterListOfClasses(textField.text)
            synchronize(true)
            if (valueIsValid()) {
                validateAndCallback(textField.text, true)
            } else {
                validateAndCallback(null)
            }
        }
    }

    private fun startTimer() {
        if (searchInputTimer.isRunning) {
            searchInputTimer.restart()
        } else {
            searchInputTimer.start()
        }
    }

    private fun validateAndCallback(text: String?, transferFocus: Boolean = false) {
        callback.invoke(text)
        validateTextField()
        if (transferFocus) {
            textField.transferFocusDownCycle()
        }
        revalidate()
    }

    private fun showOptionsPopup() {
        // A visible popup is left alone, so repeated clicks or Down presses don't stack popups.
        if (currentPopup?.isVisible == true) {
            return
        }

        // A disposed popup can't be shown again, so a new one is built around the same scroll
        // pane.
        if (currentPopup == null || currentPopup?.isDisposed == true) {
            currentPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(optionsScrollPane, null)
                .setCancelOnClickOutside(false).setCancelKeyEnabled(false)
                .setCancelOnMouseOutCallback { event ->
                    event.clickCount > 0 && event.source != textField
                }.createPopup()
        }
        if (currentPopup!!.canShow()) {
            currentPopup!!.showUnderneathOf(textField)
        }
        adjustSize()
    }

    private fun filterListOfClasses(text: String?) {
        if (text == null) {
            return
        }
        val currentClasses = listOfItems.toList()
        listOfItems.clear()
        // Example: "ab*cd" keeps "xAbYcD", because every part must occur, case-insensitively.
        // Empty text gives one empty part, which every description contains, so nothing is
        // removed.
        val parts = text.split("*")
        val filtered = currentClasses.filter { classItem: Option ->
            parts.all { part ->
                classItem.description().lowercase(Locale.ROOT).contains(part.lowercase(Locale.ROOT))
            }
        }
        listOfItems.addAll(filtered)
    }

    /**
     * Returns a copy, so callers can't change the held set through it.
     */
    override fun currentItems() = listOfItems.toMutableList()
    override fun addItem(option: Option) {
        listOfItems.add(option)
    }

    override fun totalItems() = listOfItems.size

    override fun adjustSize() {
        if (currentPopup != null) {
            // Thirty pixels per held item, clamped to 30..400; for example, 0 items give 30, 5
            // give 150 and 20 give 400. Sentinel rows are not counted.
            var height = listOfItems.size * 30
            height = if (height < 30) {// At least has the size of a no found element
                30
            } else {
                height
            }

            height = if (height> 400) {// Max total size
                400
            } else {
                height
            }

            optionsScrollPane.size = Dimension(textField.width, height)
            currentPopup!!.setSize(Dimension(textField.width, height))
        }
    }

    override fun loadingBorder() {
        // Puts a 28-pixel left inset holding the animated loading icon; revalidate applies it.
        iconBorder = MatteBorder(0, 28, 0, 0, IxnevioAnimatedIcons.LOADING)
        revalidate()
    }

    override fun searchBorder() {
        // Swaps the loading icon back to the search icon in the same inset.
        iconBorder = MatteBorder(0, 28, 0, 0, IxnevioIcons.search3())
        revalidate()
    }

    override fun currentText(): String = textField.text

    override fun synchronize(showPopupOnFinish: Boolean) {
        val defaultListModel = DefaultListModel<Option>()

        // update the list of options
        val sortedWith = searchableBehavior.sort(listOfItems.toList())
        defaultListModel.addAll(sortedWith)

        // Example: if maxItems is 50 and 50 items are held, the list shows 51 rows with
        // LimitExceeded last.
        if (sortedWith.size == searchableBehavior.maxItems()) {
            defaultListModel.addElement(LimitExceeded())
        }

        if (listOfItems.isEmpty()) {
            defaultListModel.addElement(NoItemFound())
        }

        // Replacing the model clears the list selection, so the next Down press starts again from
        // row 0.
        options.model = defaultListModel

        validateTextField()

        if (showPopupOnFinish) {
            showOptionsPopup()
        }
        adjustSize()
    }

    /**
     * Stopping the timer makes each pause trigger a single search, and that search opens the popup
     * when it finishes.
     */
    override fun actionPerformed(e: ActionEvent?) {
        searchInputTimer.stop()
        searchableBehavior.search(true)
    }

    fun valueIsValid(): Boolean {
        // Example: if initialValue is null, the field text is never null, so the text must match
        // some held item's description.
        if(textField.text != initialValue) {
            val isValid = listOfItems.toList().any { it.description() == textField.text }
            if(!isValid) {
                return false
            }
        }
        return true
    }

    /**
     * The error outline appears only after makeDirty, so an untouched form shows no error.
     */
    private fun validateTextField() {
        // When the text is invalid but not dirty, the outline is cleared.
        if (valueIsValid()) {
            textField.putClientProperty("JComponent.outline", null)
        } else if(dirtyState.isDirty()) {
            textField.putClientProperty("JComponent.outline", "error")
        } else {
            textField.putClientProperty("JComponent.outline", null)
        }
        revalidate()
    }

    fun makeDirty() {
        dirtyState.makeDirty()
        validateTextField()
        revalidate()
    }

    fun clearDirty() {
        dirtyState.clearDirty()
        validateTextField()
        revalidate()
    }

    /**
     * Rebuilds the border on every call, so a new iconBorder shows up at the next revalidate.
     */
    override fun revalidate() {
        if(current != null) {// Current could be null consider first object initialisation
            textField.border = IxnevioBorder.getSearchableTextField(
                textField, iconBorder, BorderFactory.createLineBorder(IxnevioColors.textFieldBorder())
            )
        }
        super.revalidate()
    }
}

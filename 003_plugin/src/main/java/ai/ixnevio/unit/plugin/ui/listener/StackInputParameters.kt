/*
 * Tracks the input parameters of one method path as editable working copies, keeping them linked
 * to the snapshot they were made from and to the original parameters. Each root parameter maps to
 * an ordered list of current parameters: the first entry is a copy of the root, and later entries
 * are duplicates or parameters merged in from a child. Values are indexed by uuid so that an edit,
 * reset, thrown exception or cancellation reaches every value sharing that uuid. Stacks nest: a
 * child starts from its parent's current parameters, and updateParent merges the child's edits
 * back, then re-snapshots the child.
 */
package ai.ixnevio.unit.plugin.ui.listener

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.CollectionsUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.common.util.TypeUtil.isArray
import ai.ixnevio.core.common.util.TypeUtil.isBasicType
import ai.ixnevio.core.extractor.input.parameter.InputParameter
import ai.ixnevio.core.extractor.input.parameter.InputParameterType
import ai.ixnevio.core.extractor.input.parameter.InputParameterType.INPUT
import ai.ixnevio.core.extractor.input.parameter.InputParameterType.LOCAL_VARIABLE
import ai.ixnevio.core.extractor.input.parameter.InputParameterType.RESULT
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.core.extractor.input.value.Value
import ai.ixnevio.core.parser.asm.instruction.util.UuidGenerator
import ai.ixnevio.core.parser.model.TryCatchBlock
import ai.ixnevio.unit.plugin.ui.testcode.MethodPathContext

/**
 * With a non-null parentStack the init block fills the lateinit fields. With a null parent they
 * stay unset until the secondary constructor assigns them, and reading them before then throws
 * UninitializedPropertyAccessException.
 */
class StackInputParameters(
  var classLoader: ClassLoader,
  private var context: MethodPathContext,
  private val parentStack: StackInputParameters?
) {

  /**
   * Snapshot this stack was built from; these are the keys of currentInputParameters.
   */
  private lateinit var rootInputParameters: MutableList<InputParameter>

  /**
   * Taken from the parent in a child stack, so it is the same list object there; resetValue uses
   * it to look up values by uuid.
   */
  private lateinit var originalInputParameters : MutableList<InputParameter>

  /**
   * Maps each root parameter to its current list; the first element is the copy made when the
   * stack was built or reloaded, and insertion order follows the root list.
   */
  private lateinit var currentInputParameters: MutableMap<InputParameter, MutableList<InputParameter>>

  /**
   * Every current value with a uuid, grouped by uuid; the same object can appear in a group more
   * than once.
   */
  private var currentValues: MutableMap<String, MutableList<Value>> = mutableMapOf()

  /**
   * Per-valueType counters passed to UuidGenerator; they are never cleared here, so each reload
   * raises them.
   */
  private var currentValuesTypesCount: MutableMap<String, Int> = mutableMapOf()

  /**
   * Rebuilt on every reloadValues from the root parameters.
   */
  private var rootValues: Map<String, List<Value>> = mapOf()

  /**
   * A child snapshots the parent's flattened current parameters as its roots and gives each one a
   * fresh single-element copy list.
   */
  init {
    parentStack?.let {
      rootInputParameters = it.getCurrentParameters().toMutableList()
      originalInputParameters = it.originalInputParameters
      currentInputParameters = rootInputParameters.map { it to it.copy() }.associate { it.first to mutableListOf(it.second) }.toMutableMap()
      reloadValues()
    }
  }

  /**
   * Delegates with a null parent so the init block does nothing, then builds the root-to-copy map
   * itself.
   */
  constructor(classLoader: ClassLoader, context: MethodPathContext, rootInputParameters: List<InputParameter>, originalInputParameters: List<InputParameter>) : this(classLoader, context, null) {
    this.classLoader = classLoader
    this.context = context
    this.originalInputParameters = originalInputParameters.toMutableList()
    this.rootInputParameters = rootInputParameters.toMutableList()
    currentInputParameters = this.rootInputParameters.associate { it to mutableListOf(it.copy()) }.toMutableMap()
    reloadValues()
  }

  /**
   * Searches current parameters, excluding INPUT and RESULT types, whose main value carries the
   * given uuid; a null uuid gives an empty list.
   */
  fun getCurrentExecutionInputParametersByUuid(uuid: String?): List<InputParameter> {
    if(uuid == null) return listOf()
    return getCurrentParametersWithoutInputsAndResult().filter { it.value != null && it.value.uuid == uuid }
  }

  /**
   * Searches the current parameters, not the original ones, excluding INPUT and RESULT types, for
   * values whose collectionUuid matches.
   */
  fun getOriginalInputParametersByCollectionUuid(collectionUuid: String?): List<InputParameter> {
    if(collectionUuid == null) return listOf()
    return getCurrentParametersWithoutInputsAndResult().filter { it.value != null && it.value.collectionUuid == collectionUuid }
  }

  /**
   * Translates a root parameter and one of its values into the matching current parameter and
   * value. It returns null only when the root has no current list, and returns the reference value
   * unchanged when no slot matches.
   */
  fun getFromRoot(referenceInputParameter: InputParameter?, referenceValue: Value?): Pair<InputParameter?, Value?>? {
    if(referenceInputParameter == null) return Pair(null, referenceValue)
    val currentInputParameter = currentInputParameters[referenceInputParameter]?.first()
    if(currentInputParameter == null) return null
    if(referenceValue == null) {
      return Pair(currentInputParameter, null)
    }
    // Looks for the reference value's slot in the root parameter: its main value, then the
    // exercised method's return value, then one of the method's parameters.
    val currentValue = if(referenceInputParameter.value == referenceValue) {
      currentInputParameter.value
    } else if(referenceInputParameter.methodExercised != null
      && referenceInputParameter.methodExercised.returnValue == referenceValue) {
      currentInputParameter.methodExercised.returnValue
    } else if(referenceInputParameter.methodExercised != null && referenceInputParameter.methodExercised.parameters.isNotEmpty()) {
      var matchingValue: Value? = null
      // Every parameter is checked, so if the value sits at two indexes the later index wins; for
      // example, a match at 0 and 2 takes the current parameter's value at index 2.
      referenceInputParameter.methodExercised.parameters.forEachIndexed { index, parameter ->
        if(parameter.value == referenceValue) {
          matchingValue = currentInputParameter.methodExercised.parameters[index].value
        }
      }
      matchingValue
    } else {
      null
    }
    // Falls back to referenceValue when no slot matched or the current slot is null.
    return Pair(currentInputParameter, (currentValue) ?: referenceValue)
  }

  /**
   * Does nothing without a parent. Otherwise the parent absorbs this stack's lists, and this stack
   * then resets to fresh copies of the parent's result, dropping its own added parameters.
   */
  fun updateParent() {
    parentStack?.apply {
      updateValuesFromChild(this@StackInputParameters.currentInputParameters)
      this@StackInputParameters.rootInputParameters = getCurrentParameters().toMutableList()
      this@StackInputParameters.currentInputParameters = this@StackInputParameters.rootInputParameters.map { it to it.copy() }.associate { it.first to mutableListOf(it.second) }.toMutableMap()
      this@StackInputParameters.reloadValues()
    }
  }

  val finalInputParameters: List<InputParameter> get() {
    return currentInputParameters.values.flatten()
  }

  /**
   * Splices each child list into the parent list where the child's key sits. The first child
   * element overwrites that position in place and the rest are inserted after it; for example,
   * parent [A, B] and child B -> [B', X] give [A, B(with B' content), X].
   */
  private fun updateValuesFromChild(childInputParameters: MutableMap<InputParameter, MutableList<InputParameter>>) {
    currentInputParameters.forEach { current ->
      childInputParameters.forEach { child ->
        var position = current.value.indexOfFirst { it == child.key }
        if (position >= 0) {
          child.value.forEachIndexed { index, inputParameter ->
            if (index == 0) {
              // Copies into the existing object rather than replacing it, so other holders of that
              // parameter see the merged content.
              current.value[position].copy(classLoader, inputParameter, false)
              current.value[position].valueUpdated()
            } else {
              current.value.add(position, inputParameter)
            }
            // Keeps the inserted elements in the child's order after the overwritten one.
            position++
          }
        }
      }
    }
    reloadValues()
  }

  /**
   * Registers a value under its uuid. A value without one gets a generated uuid, and its type
   * count is raised so the next generated uuid differs.
   */
  fun addNewValueToStack(value: Value) {
    var uuid = value.uuid
    if(uuid == null) {
      uuid = UuidGenerator.generateUuid(currentValuesTypesCount, value.valueType, null)
      value.uuid = uuid
      updateCurrentValuesCount(value)
    }
    val existing = currentValues[uuid]
    val newValue = mutableListOf(value)
    if(existing == null) {
      currentValues[uuid!!] = newValue
    } else {
      // A uuid already present keeps its earlier values, and the new value is joined after them.
      currentValues[uuid!!] = CollectionsUtil.joinLists(existing, newValue)
    }
  }

  /**
   * Collects the main value and the exercised method's parameter and return values, each expanded
   * through allValues.
   */
  fun extractInputParameterValues(
    inputParameter: InputParameter
  ): List<Value> {
    return mutableListOf<Value>().apply {
      inputParameter.value?.let {
        addAll(it.allValues)
      }
      inputParameter.methodExercised?.let {
        addAll(it.parameters.map { it.value.allValues }.flatten())
        addAll(it.returnValue.allValues)
        addAll(it.parameters.map { it.value.allValues }.flatten())
      }
    }
  }

  /**
   * Replaces the roots with the given list (held, not copied) and rebuilds one fresh copy per
   * root.
   */
  fun reloadInputParameters(inputParameters: MutableList<InputParameter>) {
    this.rootInputParameters = inputParameters
    this.currentInputParameters = rootInputParameters.associate { it to mutableListOf(it.copy()) }.toMutableMap()
    reloadValues()
  }

  /**
   * Throws IllegalArgumentException unless referenceValue is an exception. With cancel true the
   * same paths run, but the affected parameters are un-ignored and no exception value is written.
   */
  fun raiseOrCancelException(referenceInputParameter: InputParameter, referenceValue: Value, cancel: Boolean = false) {
    checkTypeException(referenceValue)
    val classUtil = ClassUtil(classLoader)
    // Resolves the ids of the blocks around the reference parameter through the context's method;
    // a null id list means no blocks.
    val tryCatchBlocks = referenceInputParameter.idsTryCatchBlockSurrounding?.map { context.method.method.getTryCatchBlockById(it) } ?: listOf()
    // Catch handling applies when any surrounding block catches the thrown type or one of its
    // superclasses.
    if(tryCatchBlocks.map { it.catchExceptions }.flatten().any { classUtil.isSecondClassInheritsFromFirstOrSame(it, referenceValue.valueType) }) {
      for (tryCatchBlock in tryCatchBlocks) {
        markIgnoredStateNextInputParametersInsideTryCatchBlock(referenceInputParameter, tryCatchBlock, !cancel)
        // Stops after the first block that catches the thrown type: its catch type is the thrown
        // type or a superclass of it, as in the check above.
        if(tryCatchBlock.catchExceptions.any { classUtil.isSecondClassInheritsFromFirstOrSame(it, referenceValue.valueType) }) break
      }
      return;
    }

    // A thrown RESULT is written onto the latest current parameter whose method returns an
    // exception, searching from the end of the flattened list.
    if(referenceInputParameter.type == InputParameterType.RESULT) {
      val inputParameterThatRaisesException = currentInputParameters.values.flatten().reversed().firstOrNull {
        it.methodExercised != null && it.methodExercised.returnValue.ixnevioType == IxnevioType.EXCEPTION
      }
      // Cancelling a RESULT changes nothing here; the caller resets the value separately, as
      // cancelAnyRaisedExceptionForRelatedInputParameter does.
      if(cancel || inputParameterThatRaisesException == null) return
      inputParameterThatRaisesException.methodExercised.returnValue.apply {
        ixnevioType = referenceValue.ixnevioType
        content = referenceValue.content
        setValueType(classLoader, referenceValue.valueType)
        uuid = referenceValue.uuid
        valueUpdated(true)
      }
      inputParameterThatRaisesException.valueUpdated()
      return;
    }
    // Looked up before the marking below; the marking never changes a parameter's type, so the
    // result parameter is the same either way.
    val resultInputParameter = getResultParameter()

    // Runs for both raising and cancelling, while the result value is overwritten only when
    // raising.
    markIgnoredStateNextInputParameters(referenceInputParameter, !cancel)
    if(cancel || resultInputParameter == null) return
    resultInputParameter.value.apply {
      ixnevioType = referenceValue.ixnevioType
      content = referenceValue.content
      setValueType(classLoader, referenceValue.valueType)
      uuid = referenceValue.uuid
      valueUpdated(true)
    }
    resultInputParameter.valueUpdated()
  }

  private fun checkTypeException(referenceValue: Value) {
    if(referenceValue.ixnevioType != IxnevioType.EXCEPTION) {
      throw IllegalArgumentException("Invalid value raising exception")
    }
  }

  /**
   * Copies the reference value's content into every other value registered under its uuid. Values
   * with no uuid or an unregistered uuid are left alone.
   */
  fun valueChanged(referenceValue: Value?) {
    val uuid = referenceValue?.uuid ?: return
    if(currentValues.containsKey(uuid)) {
      currentValues[uuid]!!.forEach { value ->
        if (value == referenceValue) return@forEach
        value.copy(classLoader, referenceValue)
      }
    }
  }

  /**
   * Keeps only parameters whose type is neither INPUT nor RESULT, such as local variables.
   */
  private fun getCurrentParametersWithoutInputsAndResult() = getCurrentParameters().filter { !listOf(INPUT, RESULT).contains(it.type) }

  /**
   * Sets the ignored flag on parameters after the reference that lie inside the given try/catch
   * block, so code skipped by a throw inside the block is marked.
   */
  private fun markIgnoredStateNextInputParametersInsideTryCatchBlock(referenceInputParameter: InputParameter,
                                                                     tryCatchBlock: TryCatchBlock,
                                                                     ignored: Boolean
  ) {
    val values = currentInputParameters.values.flatten()
    // If the reference is absent this is -1, and the sublist then starts at 0, covering every
    // parameter.
    val position = values.indexOfFirst { it == referenceInputParameter }
    values.subList(position + 1, values.size).filter { nextItem ->
      nextItem.idsTryCatchBlockSurrounding != null
        && nextItem.idsTryCatchBlockSurrounding.contains(tryCatchBlock.id)
    }.forEach {
      it.setIgnored(ignored)
      it.valueUpdated()
    }
  }

  /**
   * Marks everything after the reference as ignored, except the result parameter and parameters
   * whose value uuid matches one of the reference's exercised values. A RESULT reference changes
   * nothing.
   */
  private fun markIgnoredStateNextInputParameters(referenceInputParameter: InputParameter, ignored: Boolean) {
    if(referenceInputParameter.type == RESULT) return
    val values = currentInputParameters.values.flatten()
    val position = values.indexOfFirst { it == referenceInputParameter }
    // Must be non-null whenever any parameter follows the reference, because the filter below
    // dereferences it.
    val relatedValues = referenceInputParameter.methodExercisedValues
    values.subList(position + 1, values.size).filter { nextItem ->
      relatedValues!!.mapNotNull { it.uuid }.contains(nextItem.value.uuid)
    }.let { relatedItems ->
      val nextItems = values.subList(position + 1, values.size).toMutableList()
      // Kept un-ignored so the thrown exception can still be shown as the method's result.
      getResultParameter()?.let { nextItems.remove(it) }
      nextItems.removeAll(relatedItems)
      nextItems.forEach {
        it.setIgnored(ignored)
        it.valueUpdated()
      }
    }
  }

  /**
   * Resets a value to its original and spreads the reset: to the rest of the parameter when the
   * value is its main value, to local variables sharing the uuid, and for collections to their
   * elements.
   */
  fun clearInputParameter(inputParameter: InputParameter, referenceValue: Value?, nested: Boolean = true) {
    // Identity of slot: only a parameter's own main value triggers clearing of its other values
    // and related parameters.
    val isCaller = inputParameter.value == referenceValue
    resetValue(referenceValue)
    referenceValue?.valueUpdated()
    // nested false stops the search for related parameters, which limits how far recursive calls
    // spread.
    if(isCaller) clearInputParameterCaller(inputParameter, referenceValue, nested)
    // Nothing more is cleared when the value is null or has no uuid.
    referenceValue?.uuid?.let { uuid ->
      val inputParametersUuid = findLocalVariablesWithUuid(uuid).toMutableList()
      inputParametersUuid.remove(inputParameter)
      inputParametersUuid.forEach {
        if(referenceValue != it.value) {
          clearInputParameter(it, it.value, false)
        }
      }
      // Collection elements stored in local variables follow the cleared collection.
      if(referenceValue.ixnevioType == IxnevioType.COLLECTION) {
        val inputParametersCollectionUuid = findLocalVariablesWithCollectionUuid(referenceValue.uuid).toMutableList()
        inputParametersCollectionUuid.forEach {
          // Duplicates (those with copiedFrom set) are removed outright; parameters from the
          // original path are reset instead.
          if(it.copiedFrom != null) deleteInputParameter(it) else resetValue(it.value)
        }
      }
    }
  }

  /**
   * Resets every other value of the parameter, then, when nested, clears each other parameter
   * whose main value shares the uuid.
   */
  private fun clearInputParameterCaller(inputParameter: InputParameter, referenceValue: Value?, nested: Boolean) {
    inputParameter.allValues.toMutableList().apply { remove(referenceValue) }.forEach { resetValue(it) }
    val otherInputParameters = if(nested) {
      findInputParametersRelatedToValue(referenceValue)
    } else listOf()

    otherInputParameters.forEach {
      // Compared by identity so the parameter being cleared is not cleared again.
      if(it !== inputParameter) clearInputParameter(it, it.value, false)
    }
  }

  /**
   * Removes the parameter from every current list that holds it; values are not reloaded.
   */
  private fun deleteInputParameter(referenceInputParameter: InputParameter) {
    currentInputParameters.entries.forEach {
      if(it.value.contains(referenceInputParameter)) {
        it.value.remove(referenceInputParameter)
      }
    }
  }

  /**
   * Finds the first parameter sharing the reference value's uuid whose method returns an
   * exception, undoes the effects of that throw, and restores the exception value from the
   * originals.
   */
  fun cancelAnyRaisedExceptionForRelatedInputParameter(referenceInputParameter: InputParameter) {
    val allRelatedInputParameter = findInputParametersRelatedToValue(referenceInputParameter.value)

    val parameterRaisesException = allRelatedInputParameter.firstOrNull {
      it.methodExercised != null && it.methodExercised.returnValue != null && it.methodExercised.returnValue.ixnevioType == IxnevioType.EXCEPTION
    }

    val valueRaisesException = parameterRaisesException?.methodExercised?.returnValue

    parameterRaisesException?.let {
      raiseOrCancelException(it, valueRaisesException!!, true)
      resetValue(valueRaisesException)
    }
  }

  /**
   * Matches current parameters by main-value uuid; when the reference uuid is null, parameters
   * whose value uuid is also null match.
   */
  fun findInputParametersRelatedToValue(referenceValue: Value?) : List<InputParameter> {
    if(referenceValue == null) return listOf()
    return getCurrentParameters().filter {
      it.value != null && it.value.uuid == referenceValue.uuid
    }
  }

  /**
   * Both finders scan all current lists but keep only LOCAL_VARIABLE parameters.
   */
  private fun findLocalVariablesWithUuid(uuid: String) = currentInputParameters.values.flatten()
    .filter { it.type == LOCAL_VARIABLE }
    .filter { it.value != null && it.value.uuid != null && it.value.uuid == uuid }

  private fun findLocalVariablesWithCollectionUuid(uuid: String) = currentInputParameters.values.flatten()
    .filter { it.type == LOCAL_VARIABLE }
    .filter { it.value != null && it.value.collectionUuid != null && it.value.collectionUuid == uuid }

  /**
   * Only parameters with an exercised method can be duplicated; others give null.
   */
  fun duplicateInputParameter(referenceInputParameter: InputParameter): InputParameter? {
    if(referenceInputParameter.methodExercised == null) return null
    val newParameter = referenceInputParameter.copy()
    newInputParameter(newParameter, referenceInputParameter)
    return newParameter
  }

  fun addInputParameter(referenceInputParameter: InputParameter, newInputParameter: InputParameter) {
    if(referenceInputParameter.methodExercised == null) return
    newInputParameter(newInputParameter, referenceInputParameter)
  }

  /**
   * Appends newInputParameter to the list holding the reference, numbers it after the highest
   * current index, and gives its method values new uuids, duplicating local variables that shared
   * the old uuids.
   */
  private fun newInputParameter(newInputParameter: InputParameter, referenceInputParameter: InputParameter) {
    // Throws NoSuchElementException if no current list contains the reference.
    val entry = currentInputParameters.entries.first {
      it.value.contains(referenceInputParameter)
    }
    // For example, with current indexes 0 to 4 the new parameter gets 5; this also requires at
    // least one current parameter.
    val lastIndex = getCurrentParameters().maxByOrNull { it.index }!!.index + 1
    newInputParameter.index = lastIndex
    newInputParameter.copiedFrom = referenceInputParameter.index
    // The return value is handled first, then each method parameter. Results are keyed by root
    // parameter, so a later value's local variable replaces an earlier one under the same root.
    newInputParameter.methodExercised.apply {
      val relatedInputParameters = updateUuidAndDuplicateLocalVariables(returnValue).toMutableMap()
      parameters.forEach {
        relatedInputParameters += updateUuidAndDuplicateLocalVariables(it.value)
      }
      addToMap(entry.key, newInputParameter)
      // Each duplicated local variable joins the list of the root it was copied from.
      relatedInputParameters.forEach { addToMap(it.key, it.value) }
      reloadCurrentValues()
    }
  }

  /**
   * Moves the parameter out of whatever list held it into a list keyed by itself.
   */
  fun addInputParameter(newInputParameter: InputParameter) {
    removeInputParameter(newInputParameter)
    if(currentInputParameters.containsKey(newInputParameter)) {
      currentInputParameters[newInputParameter]?.add(newInputParameter)
    } else {
      currentInputParameters[newInputParameter] = mutableListOf(newInputParameter)
    }
    reloadCurrentValues()
  }

  /**
   * Clears, without nesting, every local variable whose value has the reference uuid.
   */
  fun clearLocalVariablesRelatedToValue(referenceValue: Value) {
    if(referenceValue.uuid == null) return
    val localVariables = findLocalVariablesWithUuid(referenceValue.uuid!!)
    localVariables.forEach { clearInputParameter(it, referenceValue, false) }
  }

  /**
   * Swaps in a new list instead of adding in place, so a list obtained earlier from the map keeps
   * its old content; a missing key throws.
   */
  private fun addToMap(key: InputParameter, value: InputParameter) {
    val currentParameter = currentInputParameters[key]!!.toMutableList()
    currentParameter.add(value)
    currentInputParameters[key] = currentParameter
  }

  /**
   * Copies the first matching local variable in each root's list, then gives the value a new uuid
   * and sets the copies to it. A value without a uuid gets no new uuid and no copies.
   */
  private fun updateUuidAndDuplicateLocalVariables(value: Value): Map<InputParameter, InputParameter> {
    if(value.uuid == null) return mapOf()
    // The uuids are compared before the new one is generated, so matches use the old uuid.
    val relatedLocalVariables = currentInputParameters.entries.filter { it.value.any { it.type == LOCAL_VARIABLE && it.value.uuid == value.uuid } }
      .map {
        val localVariable = it.value.first { it.type == LOCAL_VARIABLE && it.value.uuid == value.uuid }
        it.key to localVariable.copy()
      }
    value.uuid = UuidGenerator.generateUuid(currentValuesTypesCount, value.valueType, null)
    relatedLocalVariables.forEach {
      it.second.value.uuid = value.uuid
    }
    return relatedLocalVariables.associate { it.first to it.second }
  }

  /**
   * Only the first list containing the parameter is changed, and that list is replaced by a copy
   * without it.
   */
  fun removeInputParameter(inputParameter: InputParameter) {
    currentInputParameters.entries.firstOrNull {
      it.value.contains(inputParameter)
    }?.let {
      val values = currentInputParameters[it.key]!!.toMutableList()
      values.remove(inputParameter)
      currentInputParameters[it.key] = values
      reloadCurrentValues()
    }
  }

  fun getCurrentParameters(): List<InputParameter> = currentInputParameters.values.flatten().toList()

  /**
   * Searches all values of the original parameters and returns the first with the uuid.
   */
  private fun findOriginalValue(uuid: String?): Value? {
    if(uuid == null) return null
    return originalInputParameters.flatMap { it.allValues }.firstOrNull { it.uuid == uuid }
  }

  /**
   * Restores content and type from the original value with the same uuid, or makes the value
   * UNKNOWN with null content when there is none. The change is then spread to all values sharing
   * the uuid.
   */
  fun resetValue(referenceValue: Value?) {
    if(referenceValue == null) return
    val typeUtil = TypeUtil(classLoader)
    val originalValueReference = findOriginalValue(referenceValue.uuid)

    originalValueReference?.let {
      // NULL and OBJECT are taken from the original. Otherwise the kind is derived from valueType
      // in this order: basic, collection, array, enum, else UNKNOWN; a basic valueType gives BASIC
      // even if the original was marked otherwise.
      referenceValue.ixnevioType = when(true) {
        (it.ixnevioType == IxnevioType.NULL) -> IxnevioType.NULL
        (it.ixnevioType == IxnevioType.OBJECT) -> IxnevioType.OBJECT
        isBasicType(it.valueType) -> IxnevioType.BASIC
        typeUtil.isCollection(it.valueType) -> IxnevioType.COLLECTION
        isArray(it.valueType) -> IxnevioType.ARRAY
        typeUtil.isEnum(it.valueType) -> IxnevioType.ENUM
        else -> IxnevioType.UNKNOWN
      }
      referenceValue.content = it.content
      referenceValue.setValueType(classLoader, it.valueType)
      referenceValue.valueUpdated()
      valueChanged(referenceValue)
    } ?: run {
      referenceValue.ixnevioType = IxnevioType.UNKNOWN
      referenceValue.content = null
      referenceValue.valueUpdated()
      valueChanged(referenceValue)
    }
  }

  private fun reloadValues() {
    reloadCurrentValues()
    reloadRootValues()
  }

  /**
   * Rebuilds the uuid index from all current lists, and raises the type counters once per indexed
   * entry.
   */
  private fun reloadCurrentValues() {
    currentValues = loadValues(currentInputParameters.values.flatten()).apply {
      this.values.flatten().forEach { updateCurrentValuesCount(it) }
    }
  }

  /**
   * Counts a value's type; a null valueType is counted only if the map already has a null key.
   */
  private fun updateCurrentValuesCount(value: Value) {
    if(this.currentValuesTypesCount.containsKey(value.valueType)) {
      this.currentValuesTypesCount[value.valueType] = this.currentValuesTypesCount[value.valueType]!! + 1
    } else if(value.valueType != null) {
      this.currentValuesTypesCount[value.valueType] = 1
    }
  }

  private fun reloadRootValues() {
    rootValues = loadValues(rootInputParameters)
  }

  /**
   * Expands each parameter's values through allValues, drops those without a uuid, and groups the
   * rest by uuid into a mutable map.
   */
  private fun loadValues(parameters: List<InputParameter>): MutableMap<String, MutableList<Value>> {
    return parameters.asSequence()
      .flatMap {
        extractInputParameterValues(it)
      }
      .flatMap {
        it.allValues
      }
      .filter {
       it.uuid != null
      }
      .groupByTo(mutableMapOf()) { it.uuid!! }
  }

  /**
   * The first RESULT-typed parameter in flattened map order, or null.
   */
  private fun getResultParameter(): InputParameter? {
    return currentInputParameters.values.flatten().firstOrNull { it.type == RESULT }
  }
}

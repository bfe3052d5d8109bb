package ai.ixnevio.unit.plugin.test.generated

/** Defines the different states that the class model can be in. */
enum class ClassModelState {
  UPDATED,
  UPDATING,
  STALE,
}

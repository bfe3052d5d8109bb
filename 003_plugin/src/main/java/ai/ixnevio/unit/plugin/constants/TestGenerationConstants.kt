/*
 * Controller and request-mapping annotation names, kept as plain strings.
 */
package ai.ixnevio.unit.plugin.constants

val REST_CONTROLLERS = listOf("RestController", "Controller")
val REST_API_VERBS = listOf(
    "RequestMapping",
    "PostMapping",
    "GetMapping",
    "PutMapping",
    "DeleteMapping",
    "PatchMapping"
)

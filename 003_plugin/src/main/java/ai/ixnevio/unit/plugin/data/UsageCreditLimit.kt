/*
 * Jackson builds this from JSON through the annotated constructor, binding each same-named
 * property; all five fields are Long values.
 */
package ai.ixnevio.unit.plugin.data

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class UsageCreditLimit @JsonCreator constructor(
    @JsonProperty("credits") val credits: Long,
    @JsonProperty("maxCredits") val maxCredits: Long,
    @JsonProperty("startTime") val startTime: Long,
    @JsonProperty("expiryTime") val expiryTime: Long,
    @JsonProperty("updatedTime") val updatedTime: Long,
)

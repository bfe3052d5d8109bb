/*
 * Fetches the current usage credit allowance from a configured license URL and turns the JSON
 * reply into a UsageCreditLimit. Each call builds a fresh HttpClient from the IDE's proxy settings
 * and sends a GET request. Two fixed reply bodies, as well as any exception, produce null.
 * Otherwise the credit fields are read and a limit is built only when the credit count is
 * positive. The instance is a single shared object reached through getInstance.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.data.UsageCreditLimit
import ai.ixnevio.unit.plugin.http.HttpClient
import ai.ixnevio.unit.plugin.proxy.ProxySettingsFactory
import ai.ixnevio.unit.plugin.urls.IxnevioConfigBundle
import ai.ixnevio.unit.plugin.util.parseResponseJson

import com.google.gson.JsonObject
import com.intellij.util.net.HttpConfigurable

import kotlinx.datetime.Clock

import org.slf4j.LoggerFactory

class UsageCreditHttpManager private constructor(){
    private val log = LoggerFactory.getLogger(UsageCreditHttpManager::class.java)
    fun checkCreditStatus(): UsageCreditLimit? {
        val url = IxnevioConfigBundle.getLink("LICENSE_CHECK_URL")
        try {
            val json = buildHttpClient()
                .sendGetRequestWithResponseAsString(
                    url
                )
            // These exact bodies mean there is no usable status, so no parsing is attempted.
            if (json == "{\"null\":\"null\"}" || json == "{\"error\":\"error\"}"){
                return null
            }else{
                // A null response makes this throw; the catch below logs it and the method returns
                // null.
                val jsonObject = json!!.parseResponseJson()
                return updateSavedUsageCreditFile(jsonObject)
            }
        }catch (e: Exception) {
            // Logs this file's name together with the line number from the top frame of the caught
            // exception.
            log.error("${Throwable().stackTrace[0].fileName} ${e.stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
        return null
    }

    /**
     * Missing or JSON-null fields stay 0. For example, {"credits":50,"startTime":1000} gives
     * UsageCreditLimit(50, 50, 1000, 0, now). Credits that are missing or not above 0 give null,
     * so the caller keeps its own state.
     */
    private fun updateSavedUsageCreditFile(responseJsonObj: JsonObject): UsageCreditLimit? {
        var startTime: Long = 0
        var expiryTime: Long = 0
        var credits: Long = 0
        if (responseJsonObj.has("startTime") && !responseJsonObj["startTime"].isJsonNull) startTime  = responseJsonObj["startTime"].asLong
        if (responseJsonObj.has("expiryTime") && !responseJsonObj["expiryTime"].isJsonNull) expiryTime = responseJsonObj["expiryTime"].asLong
        if (responseJsonObj.has("credits") && !responseJsonObj["credits"].isJsonNull && responseJsonObj["credits"].asLong > 0) credits  = responseJsonObj["credits"].asLong
        if(credits > 0){
            // The fetched count fills both current and maximum credits, and the last field is
            // stamped with the current time.
            return UsageCreditLimit(credits, credits, startTime, expiryTime, Clock.System.now().toEpochMilliseconds())
        }
        return null
    }


    private fun buildHttpClient(): HttpClient {
        val httpSettings = HttpConfigurable.getInstance()
        return HttpClient(ProxySettingsFactory(httpSettings).build())
    }

    companion object {
        private val httpManager = UsageCreditHttpManager()

        @JvmStatic
        fun getInstance(): UsageCreditHttpManager {
            return httpManager
        }
    }
}

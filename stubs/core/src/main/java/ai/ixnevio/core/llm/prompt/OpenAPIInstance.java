// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.llm.prompt;

public enum OpenAPIInstance { OPENAPI_AZURE }

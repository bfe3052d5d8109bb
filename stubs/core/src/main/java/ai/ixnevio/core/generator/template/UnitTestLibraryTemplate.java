// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.generator.template;

public enum UnitTestLibraryTemplate {
    JUNIT_4(false, false), JUNIT_5(true, false), SPRING_MVC_JUNIT4(false, true), SPRING_MVC_JUNIT5(true, true);

    private final boolean junit5;
    private final boolean springMvc;

    UnitTestLibraryTemplate(boolean junit5, boolean springMvc) { this.junit5 = junit5; this.springMvc = springMvc; }

    public boolean isJunit5() { return junit5; }
    public boolean isSpringMvc() { return springMvc; }
}

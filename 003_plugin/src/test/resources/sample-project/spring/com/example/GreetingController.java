// Copied into src/main/java/com/example by GenerationJobsTest, with the Spring jars its tests need in lib/.
package com.example;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GreetingController {

    @GetMapping("/greeting")
    public String greet(@RequestParam("name") String name) {
        return "Hello " + name;
    }

    @GetMapping("/sum")
    public String sum(@RequestParam("a") int a, @RequestParam("b") int b) {
        return String.valueOf(a + b);
    }
}

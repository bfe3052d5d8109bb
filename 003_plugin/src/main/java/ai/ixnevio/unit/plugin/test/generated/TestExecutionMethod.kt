/*
 * Pairs one test method with a mutable status. The status starts as CREATED and changes only
 * through update.
 */
package ai.ixnevio.unit.plugin.test.generated

import com.intellij.psi.PsiMethod

class TestExecutionMethod(val method: PsiMethod) {
    var status: TestExecutionStatus = TestExecutionStatus.CREATED

    fun update(status: TestExecutionStatus) {
        this.status = status
    }

    override fun toString(): String {
        return "TestExecutionMethod(method=${method.name}, status=$status)"
    }

}

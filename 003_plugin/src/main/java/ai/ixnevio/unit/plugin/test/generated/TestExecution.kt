/*
 * Holds one class under test and a status entry for each added method. Lookups use the first entry
 * equal to the method and throw NoSuchElementException when none exists.
 */
package ai.ixnevio.unit.plugin.test.generated

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class TestExecution(val psiClass: PsiClass) {

    val methods: MutableList<TestExecutionMethod> = mutableListOf()

    fun addNew(method: PsiMethod) {
        methods.add(TestExecutionMethod(method))
    }

    fun updateStatus(method: PsiMethod, status: TestExecutionStatus) {
        methods.first { it.method == method }.update(status)
    }

    fun getStatus(method: PsiMethod): TestExecutionStatus {
        return methods.first { it.method == method }.status
    }

    override fun toString(): String {
        return "TestExecution(className=$psiClass, methods=$methods)"
    }
}

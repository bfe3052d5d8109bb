// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.intellij.psi.PsiMethod;
import java.util.List;

/** Simple getters/setters: a getX/isX that returns a field of its class, a setX(v) that only assigns v to one. */
public final class Props {
  private Props() {}

  public static boolean isSimpleGetter(PsiMethod m) {
    if (!(m instanceof JMethod j) || !(j.decl instanceof MethodDeclaration d) || !d.getParameters().isEmpty()) return false;
    String n = d.getNameAsString(), type = d.getType().asString();
    boolean named = n.startsWith("get") && n.length() > 3 && !type.equals("void") || n.startsWith("is") && n.length() > 2 && type.equals("boolean");
    List<Statement> body = d.getBody().map(b -> (List<Statement>) b.getStatements()).orElse(List.of());
    return named && body.size() == 1 && body.get(0) instanceof ReturnStmt r && r.getExpression().map(e -> isField(j, e)).orElse(false);
  }

  public static boolean isSimpleSetter(PsiMethod m) {
    if (!(m instanceof JMethod j) || !(j.decl instanceof MethodDeclaration d) || d.getParameters().size() != 1) return false;
    String n = d.getNameAsString(), p = d.getParameter(0).getNameAsString();
    List<Statement> body = d.getBody().map(b -> (List<Statement>) b.getStatements()).orElse(List.of());
    return n.startsWith("set") && n.length() > 3 && body.size() == 1 && body.get(0) instanceof ExpressionStmt s
      && s.getExpression() instanceof AssignExpr a && a.getOperator() == AssignExpr.Operator.ASSIGN
      && isField(j, a.getTarget()) && a.getValue() instanceof NameExpr v && v.getNameAsString().equals(p);
  }

  private static boolean isField(JMethod m, Expression e) {
    String name;
    if (e instanceof NameExpr n) name = n.getNameAsString();
    else if (e instanceof FieldAccessExpr f && f.getScope().isThisExpr()) name = f.getNameAsString();
    else return false;
    return ((JClass) m.getContainingClass()).decl instanceof TypeDeclaration<?> t && t.getFieldByName(name).isPresent();
  }
}

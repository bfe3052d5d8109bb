// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.stmt.BlockStmt;
import com.intellij.psi.PsiCodeBlock;

/** A method body. */
public final class JCodeBlock extends PsiNode implements PsiCodeBlock {
  private final BlockStmt b;

  JCodeBlock(Snap s, PsiNode parent, BlockStmt b) { super(s, parent, s.start(b), s.end(b)); this.b = b; }

  @Override public boolean isEmpty() { return b.getStatements().isEmpty(); }
  @Override public String toString() { return "PsiCodeBlock"; }
}

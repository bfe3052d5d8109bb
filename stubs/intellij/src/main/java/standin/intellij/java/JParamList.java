// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ast.body.Parameter;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import java.util.ArrayList;
import java.util.List;

/** The parenthesised parameter list of a method. */
public final class JParamList extends PsiNode implements PsiParameterList {
  final List<JParam> list = new ArrayList<>();

  JParamList(Snap s, JMethod m, List<Parameter> ps, int from) {
    super(s, m, open(s.text, from), close(s.text, from));
    for (Parameter p : ps) list.add(new JParam(s, this, p));
  }

  private static int open(String t, int from) { int i = t.indexOf('(', from); return i < 0 ? from : i; }

  private static int close(String t, int from) {
    int i = open(t, from), depth = 0;
    for (; i < t.length(); i++) {
      char c = t.charAt(i);
      if (c == '(') depth++;
      else if (c == ')' && --depth == 0) return i + 1;
    }
    return from;
  }

  @Override public PsiParameter[] getParameters() { return list.toArray(new PsiParameter[0]); }
  @Override public int getParametersCount() { return list.size(); }
  @Override public boolean isEmpty() { return list.isEmpty(); }
  @Override public String toString() { return "PsiParameterList:" + getText(); }
}

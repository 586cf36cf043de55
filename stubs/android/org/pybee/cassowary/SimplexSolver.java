// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Solves the linear equalities by prioritized least squares: each strength, strongest first, is
 * met as closely as it can be without disturbing the stronger ones. Directions no constraint fixes
 * keep their previous values.
 */
public class SimplexSolver {
    private final List<AbstractConstraint> constraints = new ArrayList<AbstractConstraint>();
    private boolean dirty;

    public void addConstraint(AbstractConstraint constraint) {
        constraints.add(constraint);
        for (AbstractVariable v : constraint.expression().terms.keySet()) {
            v.solver = this;
        }
        // Only marks the solver dirty, so values are recomputed on the next solve() or
        // Variable.value(); the Cassowary library re-solves inside addConstraint itself while
        // auto-solving is on, which is its default.
        dirty = true;
    }

    public void removeConstraint(AbstractConstraint constraint) {
        dirty |= constraints.remove(constraint);
    }

    void update() {
        if (dirty) {
            solve();
        }
    }

    public void solve() {
        dirty = false;
        Map<AbstractVariable, Integer> index = new LinkedHashMap<AbstractVariable, Integer>();
        for (AbstractConstraint c : constraints) {
            for (AbstractVariable v : c.expression().terms.keySet()) {
                if (!index.containsKey(v)) {
                    index.put(v, index.size());
                }
            }
        }
        int n = index.size();
        AbstractVariable[] vars = index.keySet().toArray(new AbstractVariable[n]);
        double[] x = new double[n];
        // x = x0 + basis * z spans the solutions of all levels handled so far.
        double[][] basis = new double[n][n];
        for (int i = 0; i < n; i++) {
            x[i] = vars[i].value;
            basis[i][i] = 1;
        }
        int r = n;
        for (Strength strength : Strength.values()) {
            List<AbstractConstraint> level = new ArrayList<AbstractConstraint>();
            for (AbstractConstraint c : constraints) {
                if (c.strength() == strength) {
                    level.add(c);
                }
            }
            if (level.isEmpty() || r == 0) {
                continue;
            }
            int m = level.size();
            double[][] a = new double[m][r];
            double[] b = new double[m];
            for (int i = 0; i < m; i++) {
                AbstractConstraint c = level.get(i);
                double residual = c.expression().constant;
                for (Map.Entry<AbstractVariable, Double> t : c.expression().terms.entrySet()) {
                    int k = index.get(t.getKey());
                    // Each row is scaled by the weight, so its squared error counts weight squared
                    // times; Cassowary weighs a constraint's error linearly, not squared.
                    double coef = c.weight * t.getValue();
                    residual += t.getValue() * x[k];
                    for (int j = 0; j < r; j++) {
                        a[i][j] += coef * basis[k][j];
                    }
                }
                b[i] = -c.weight * residual;
            }
            double[] z = new double[r];
            // Clashing constraints of one strength, REQUIRED included, end in a least-squares
            // compromise. Example: weak x = 0 and weak x = 10 give x = 5 here. Cassowary's simplex
            // minimises summed absolute errors, so it would settle x at one of the two ends, and
            // it rejects an unsatisfiable required constraint with an exception rather than
            // averaging it.
            double[][] kernel = leastSquares(a, b, r, z);
            int r2 = kernel[0].length;
            double[][] next = new double[n][r2];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < r; j++) {
                    double bij = basis[i][j];
                    if (bij == 0) {
                        continue;
                    }
                    x[i] += bij * z[j];
                    for (int k = 0; k < r2; k++) {
                        next[i][k] += bij * kernel[j][k];
                    }
                }
            }
            basis = next;
            r = r2;
        }
        for (int i = 0; i < n; i++) {
            vars[i].value = x[i];
        }
    }

    /**
     * Householder QR with column pivoting: fills z with a least-squares solution of a z = b and
     * returns a basis (cols x nullity) of the null space of a. a and b are overwritten.
     */
    private static double[][] leastSquares(double[][] a, double[] b, int cols, double[] z) {
        int m = a.length;
        int[] perm = new int[cols];
        double tol = 0;
        for (int j = 0; j < cols; j++) {
            perm[j] = j;
            tol = Math.max(tol, norm(a, 0, j));
        }
        tol *= 1e-9;
        int rank = 0;
        while (rank < Math.min(m, cols)) {
            int k = rank, best = k;
            double bestNorm = -1;
            for (int j = k; j < cols; j++) {
                double nj = norm(a, k, j);
                if (nj > bestNorm) {
                    bestNorm = nj;
                    best = j;
                }
            }
            if (bestNorm <= tol) {
                break;
            }
            for (int i = 0; i < m; i++) {
                double t = a[i][k];
                a[i][k] = a[i][best];
                a[i][best] = t;
            }
            int p = perm[k];
            perm[k] = perm[best];
            perm[best] = p;
            double alpha = a[k][k] > 0 ? -bestNorm : bestNorm;
            double[] v = new double[m];
            double vv = 0;
            for (int i = k; i < m; i++) {
                v[i] = a[i][k];
            }
            v[k] -= alpha;
            for (int i = k; i < m; i++) {
                vv += v[i] * v[i];
            }
            for (int j = k; j < cols; j++) {
                double s = 0;
                for (int i = k; i < m; i++) {
                    s += v[i] * a[i][j];
                }
                s = 2 * s / vv;
                for (int i = k; i < m; i++) {
                    a[i][j] -= s * v[i];
                }
            }
            double s = 0;
            for (int i = k; i < m; i++) {
                s += v[i] * b[i];
            }
            s = 2 * s / vv;
            for (int i = k; i < m; i++) {
                b[i] -= s * v[i];
            }
            rank++;
        }
        double[] y = backSubstitute(a, rank, b);
        for (int i = 0; i < rank; i++) {
            z[perm[i]] = y[i];
        }
        double[][] kernel = new double[cols][cols - rank];
        for (int j = rank; j < cols; j++) {
            double[] col = new double[rank];
            for (int i = 0; i < rank; i++) {
                col[i] = -a[i][j];
            }
            y = backSubstitute(a, rank, col);
            for (int i = 0; i < rank; i++) {
                kernel[perm[i]][j - rank] = y[i];
            }
            kernel[perm[j]][j - rank] = 1;
        }
        return kernel;
    }

    private static double norm(double[][] a, int from, int col) {
        double s = 0;
        for (int i = from; i < a.length; i++) {
            s += a[i][col] * a[i][col];
        }
        return Math.sqrt(s);
    }

    private static double[] backSubstitute(double[][] r, int rank, double[] c) {
        double[] y = new double[rank];
        for (int i = rank - 1; i >= 0; i--) {
            double s = c[i];
            for (int j = i + 1; j < rank; j++) {
                s -= r[i][j] * y[j];
            }
            y[i] = s / r[i][i];
        }
        return y;
    }
}

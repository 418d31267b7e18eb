package pelterio;

import a4.f_2;

import z3.g_2;

/**
 * A single-method interface, so a lambda can implement it.
 */
public interface AxisFormatterFunction {
    float format(f_2 dataSet, g_2 provider);
}

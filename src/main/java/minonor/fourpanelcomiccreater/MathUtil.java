/*
 * Linearly rescales `value` from the range [inMin, inMax] to [outMin, outMax], with each max
 * passed before its min; map(5, 10, 0, 100, 0) gives 50.
 */
package minonor.fourpanelcomiccreater;

public class MathUtil {
	public static final double map(double value,
	                               double inMax,
	                               double inMin,
	                               double outMax,
	                               double outMin){
		return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
	}
}

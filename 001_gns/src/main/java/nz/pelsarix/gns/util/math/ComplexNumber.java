package nz.pelsarix.gns.util.math;

/**
 * A complex number r + i·i. The instance operations change this object in place and leave
 * their argument alone; the static ones return a new object.
 */
public class ComplexNumber {
    public double r;
    public double i;

    public ComplexNumber(double r, double i) {
        this.r = r;
        this.i = i;
    }

    public ComplexNumber add(ComplexNumber c) {
        r += c.r;
        i += c.i;
        return this;
    }

    public ComplexNumber multiply(ComplexNumber c) {
        double real = r * c.r - i * c.i;
        i = r * c.i + i * c.r;
        r = real;
        return this;
    }

    public ComplexNumber multiply(double d) {
        r *= d;
        i *= d;
        return this;
    }

    public static ComplexNumber multiply(ComplexNumber a, double d) {
        return new ComplexNumber(a.r * d, a.i * d);
    }

    public static ComplexNumber multiply(ComplexNumber a, ComplexNumber b) {
        return new ComplexNumber(a.r, a.i).multiply(b);
    }

    /**
     * @return a / b
     */
    public static ComplexNumber divide(ComplexNumber a, ComplexNumber b) {
        double d = b.r * b.r + b.i * b.i;
        return new ComplexNumber((a.r * b.r + a.i * b.i) / d, (a.i * b.r - a.r * b.i) / d);
    }
}

/*
 * Mutable float holder: a method given one can write a result back through setValue, and the
 * caller reads it afterwards with getValue.
 */
package unity.plugin.facecontroller;

public class FloatNumber
{
    private float value = 0.0f;

    public static FloatNumber FromValue(float v){
        return new FloatNumber(v);
    }

    public static FloatNumber FromValue(FloatNumber f){
        return new FloatNumber(f.getValue());
    }

    public FloatNumber(float v) {
        this.value = v;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float v) {
        this.value = v;
    }

    public void setValue(FloatNumber f) {
        this.value = f.getValue();
    }
}

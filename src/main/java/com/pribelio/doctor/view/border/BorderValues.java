/*
 * Holds nine float slots where NaN means unset, with a bit mask that setValue keeps in step.
 * getValue answers from the slot itself if set. Otherwise, once slot 4, 5 or 8 is set, slots 1 and
 * 3 fall back to slot 4 and the rest to slot 5, then to slot 8. Failing all that, a default is
 * used: 0, except NaN for slots 6 and 7, unless setDefaultValue has overridden it.
 */
package com.pribelio.doctor.view.border;

public class BorderValues {

    /**
     * One bit per slot, 0 through 8.
     */
    private static final int[] BIT_MASKS = new int[]{
            1, 1 << 1, 1 << 2, 1 << 3, 1 << 4,
            1 << 5, 1 << 6, 1 << 7,
            1 << 8};
    private final float[] values;
    private float[] defaultValues = null;
    /**
     * Recomputed on every changing setValue; true while slot 4, 5 or 8 is set.
     */
    private boolean useSymmetricFallback;
    private int setMask = 0;

    public BorderValues() {
        this.values = newUnsetValues();
    }

    private static float[] newUnsetValues() {
        return new float[]{
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN,
                Float.NaN};
    }

    /**
     * Slots 6 and 7 stay NaN, matching getValue's built-in defaults.
     */
    private static float[] newUniformValues(float value) {
        return new float[]{
                value,
                value,
                value,
                value,
                value,
                value,
                Float.NaN,
                Float.NaN,
                value};
    }

    private static float[] newZeroValues() {
        return newUniformValues(0.0f);
    }

    public float getValue(int spacingType) {
        // Indices 6 and 7 default to unset, all others to zero
        float defaultValue = (defaultValues != null)
                ? defaultValues[spacingType]
                : ((spacingType == 6 || spacingType == 7)
                ? Float.NaN
                : 0f);

        if (setMask == 0) {
            return defaultValue;
        }

        if ((setMask & BIT_MASKS[spacingType]) != 0) {
            return values[spacingType];
        }

        // Example: with only slot 8 set to 2f, getValue(0) finds bit 0 and slot 5 clear, so it
        // returns 2f from slot 8.
        if (useSymmetricFallback) {
            // Indices 1 and 3 fall back to index 4, the others to index 5, then to index 8
            int resultIndex = spacingType == 1 || spacingType == 3
                    ? 4
                    : 5;
            if ((setMask & BIT_MASKS[resultIndex]) != 0) {
                return values[resultIndex];
            }
            if ((setMask & BIT_MASKS[8]) != 0) {
                return values[8];
            }
        }
        return defaultValue;
    }

    /**
     * Returns false and changes nothing when the value is within 1e-5 of the stored one or both
     * are NaN; storing NaN clears the slot's bit.
     */
    public boolean setValue(int index, float value) {
        if (!BorderUtils.nearlyEqual(values[index], value)) {
            values[index] = value;
            if (BorderUtils.isUnset(value)) {
                setMask &= ~BIT_MASKS[index];
            } else {
                setMask |= BIT_MASKS[index];
            }
            useSymmetricFallback = (setMask & BIT_MASKS[8]) != 0
                    || (setMask & BIT_MASKS[4]) != 0
                    || (setMask & BIT_MASKS[5]) != 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw slot, NaN when unset, with no fallback or default.
     */
    public float getSpecifiedValue(int index) {
        return values[index];
    }


    /**
     * The first call builds the default array, so getValue reads every default from it afterwards.
     * Returns whether this default changed.
     */
    public boolean setDefaultValue(int index, float value) {
        if (defaultValues == null) {
            defaultValues = newZeroValues();
        }

        if (!BorderUtils.nearlyEqual(defaultValues[index], value)) {
            defaultValues[index] = value;
            return true;
        } else {
            return false;
        }
    }
}

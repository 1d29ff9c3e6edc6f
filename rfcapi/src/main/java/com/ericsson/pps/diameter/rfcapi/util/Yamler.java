package com.ericsson.pps.diameter.rfcapi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class Yamler {

    /**
     * All output accumulates here; toString returns it without clearing.
     */
    private StringBuilder bob = new StringBuilder();
    private String padding = "";

    public Yamler increasePad() {
        padding += "  ";
        return this;
    }

    public Yamler decreasePad() {
        int padChars = 2;
        // Never shrinks below empty, so an extra decreasePad is harmless.
        if (padding.length() >= padChars) {
            padding = padding.substring(0, padding.length() - padChars);
        }
        return this;
    }

    public Yamler() {}

    public Yamler(String key) {
        appendKey(key);
    }

    public String toString() {
        return bob.toString();
    }

    public Yamler appendKey(String key) {
        bob.append(padding);
        bob.append(key).append(" : ");
        return this;
    }

    /**
     * The value starts on the next line, one indentation level deeper; call endObject to return to
     * the previous level.
     */
    public Yamler newObject(String key) {
        appendKey(key);
        bob.append('\n');
        increasePad();
        return this;
    }

    public Yamler endObject() {
        decreasePad();
        return this;
    }

    public Yamler appendValue(Object value) {
        return appendValue(value, true);
    }


    public Yamler append(String key, Object value, boolean quotes) {
        appendKey(key);
        appendValue(value, quotes);
        bob.append('\n');
        return this;
    }

    /**
     * It appends the String representation of the value to the internal
     * {@link StringBuilder} object. If it is an array (either primitive array
     * or object array) it delegates calls to
     * {@link #appendArray(Object, boolean)}; multiline strings are written
     * with {@link #appendMultiline(String, boolean)}.
     */
    public Yamler appendValue(Object value, boolean quotes) {
        // Arrays are checked first because a String array must be written as a list, not quoted
        // text.
        if (value != null && value.getClass().isArray()) {
            appendArray(value, quotes);
        } else if (value instanceof String) {
            if (isMultiline((String)value)) {
                appendMultiline((String)value, quotes);
            }
            else {
                if (quotes) {
                    bob.append("\"").append(value).append("\"");
                } else {
                    bob.append(value);
                }
            }
        } else {
            // Null and non-string values are written with String.valueOf semantics, so null prints
            // as "null" and numbers are never quoted.
            bob.append(value);
        }
        return this;
    }

    public Yamler appendMultiline(String value, boolean quotes) {
        // Block scalar indicator; the quotes flag is ignored because literal blocks are never
        // quoted.
        bob.append("|\n");
        BufferedReader reader = null;
        try {
            // Lines are indented one level deeper than the key; finally restores the padding even
            // if reading fails.
            increasePad();
            reader = new BufferedReader(new StringReader(value));
            String line = null;
            // A trailing newline in the value yields no extra empty line, since readLine drops it.
            while ( (line = reader.readLine()) != null) {
                bob.append(padding).append(line).append('\n');
            }
        } catch (IOException e) {
            // ignore
        } finally {
            decreasePad();
        }
        return this;
    }

    /**
     * 
     * @param value A string
     * @return <code>true</code> if the string contains a line break
     */
    public static boolean isMultiline(String value) {
        return value != null && value.contains("\n");
    }

    /**
     * Invokes {@link #appendArray(String, Object, boolean)} with
     * quotes=true
     * 
     * @see #appendArray(String, Object, boolean)
     * @param name the name of the array
     * @param array the array
     * @return this
     */
    public Yamler appendArray(String name, Object array) {
        appendArray(name, array, true);
        bob.append('\n');
        return this;
    }

    /**
     * This method appends a value only if it is an array, otherwise it
     * delegates to {@link #append(String, Object)}. An assumption
     * is that an array is a non-null object which return a class declaration
     * for {@link Class#isArray()}.
     * 
     * @param name the name of an array
     * @param array the array to be printed
     * @param quotes whether elements should be written between quotes
     *        (applies for String)
     * @return this
     */
    public Yamler appendArray(String name, Object array, boolean quotes) {
        // Non-arrays, including null, fall back to a plain key/value line.
        if (array == null || !array.getClass().isArray()) {
            append(name, array);
            return this;
        }
        appendKey(name);
        appendArray(array, quotes);
        bob.append('\n');
        return this;
    }

    /**
     * For a primitive array of byte, char, int, long, float or double it
     * returns an array holding the boxed values; other primitive arrays give
     * <code>null</code>. For an object array, it returns it in the current
     * state, namely as an object array.
     * 
     * @param array the array to be converted
     * @return the {@link Object} array from the primitive array, the 
     *  {@link Object} array in its current state or <code>null</code>
     */
    public static Object[] primitiveArrayToObject(Object array) {
        Object[] objectArray = null;
        // Throws NullPointerException for null or non-array input, so callers must check isArray
        // first.
        if (array.getClass().getComponentType().isPrimitive()) {
            if (array.getClass().getComponentType() == Byte.TYPE) {
                byte[] ary = (byte[]) array;
                Byte[] bytes = new Byte[ary.length];
                int index = 0;
                for (byte b : ary) {
                    bytes[index++] = Byte.valueOf(b);
                }
                objectArray = bytes;
            } else if (array.getClass().getComponentType() == Character.TYPE) {
                char[] ary = (char[]) array;
                Character[] characters = new Character[ary.length];
                int index = 0;
                for (char b : ary) {
                    characters[index++] = Character.valueOf(b);
                }
                objectArray = characters;
            } else if (array.getClass().getComponentType() == Integer.TYPE) {
                int[] ary = (int[]) array;
                Integer[] integers = new Integer[ary.length];
                int index = 0;
                for (int i : ary) {
                    integers[index++] = Integer.valueOf(i);
                }
                objectArray = integers;
            } else if (array.getClass().getComponentType() == Long.TYPE) {
                long[] ary = (long[]) array;
                Long[] longs = new Long[ary.length];
                int index = 0;
                for (long l : ary) {
                    longs[index++] = Long.valueOf(l);
                }
                objectArray = longs;
            } else if (array.getClass().getComponentType() == Float.TYPE) {
                float[] ary = (float[]) array;
                Float[] floats = new Float[ary.length];
                int index = 0;
                for (float l : ary) {
                    floats[index++] = Float.valueOf(l);
                }
                objectArray = floats;
            } else if (array.getClass().getComponentType() == Double.TYPE) {
                double[] ary = (double[]) array;
                Double[] doubles = new Double[ary.length];
                int index = 0;
                for (double l : ary) {
                    doubles[index++] = Double.valueOf(l);
                }
                objectArray = doubles;
            }
        } else {
            // Object arrays are returned as-is, not copied.
            objectArray = (Object[]) array;
        }
        return objectArray;
    }

    /**
     * Invokes {@link #appendBlockArray(Object, boolean)} with quotes=true
     * 
     * @param array the array to be printed as a block
     * @return this
     */
    public Yamler appendBlockArray(Object array) {
        return appendBlockArray(array, true);
    }

    /**
     * This method formats an array as a block array, namely using the '-'
     * prefix for each element. It assumes that the cursor is in the right
     * position (indentation and for key-values). The expected result is to have
     * a block array positioned right under the key so it generates a proper
     * yaml syntax.
     * 
     * For example: --- 
     * employees: 
     *   - first 
     *   - second 
     *   - third
     * 
     * @param array the array to be printed using the block format
     * @param quotes applies for String objects formatting 
     * @return this
     */
    public Yamler appendBlockArray(Object array, boolean quotes) {
        if (array == null || !array.getClass().isArray()) {
            appendValue(array, quotes);
            return this;
        }
        // Short and boolean arrays convert to null and then produce only the line break, with no
        // elements.
        Object[] objectArray = primitiveArrayToObject(array);
        bob.append('\n');
        if (objectArray != null && objectArray.length > 0) {
            increasePad();
            for (Object obj : objectArray) {
                // Each element sits one level under the key, e.g. "  - first".
                bob.append(padding).append("- ");
                appendValue(obj, quotes);
                bob.append('\n');
            }
            decreasePad();
        }
        return this;
    }

    /**
     * Invokes {@link #appendValue(Object, boolean)} if the parameter is not
     * an array (without the cursor being forced to the next line), otherwise
     * it converts it to an object array and formats it as a flow array.
     * 
     * @param array the <b>array</b> to be printed out
     * @param quotes whether the text elements of the array should be outputted
     *  between quotes
     * @return this
     * 
     * @see #appendValue(Object, boolean)
     */
    public Yamler appendArray(Object array, boolean quotes) {
        if (array == null || !array.getClass().isArray()) {
            appendValue(array, quotes);
            return this;
        }
        Object[] objectArray = primitiveArrayToObject(array);
        appendFlowArray(objectArray, quotes);
        return this;
    }

    /**
     * This method provides the format used to display arrays in yaml format.
     * For example, an array of strings might look like: [ FirstString,
     * SecondString, ThirdString ]
     * 
     * @param objectArray the array to be outputted
     * @param quotes whether the String type elements (or non-numeric elements
     *        must be enclosed between quotes)
     * @return this
     */
    public Yamler appendFlowArray(Object[] objectArray, boolean quotes) {
        // A null array prints the text "null" with no brackets; an empty one prints "[]".
        bob.append(objectArray == null ? null : "[");
        if (objectArray != null && objectArray.length > 0) {
            bob.append(" ");
            int count = 0;
            for (Object obj : objectArray) {
                // The comma goes before every element except the first, giving "[ 1, 2, 3 ]".
                if (count++ > 0) {
                    bob.append(", ");
                }
                // Null elements leave an empty slot between commas, e.g. "[ 1, , 3 ]".
                if (obj != null) {
                    // recursive call
                    if (obj.getClass().isArray()) {
                        // Nested arrays are written inline as nested flow lists.
                        appendArray(obj, quotes);
                    } else if (!(obj instanceof Number)
                            && !(obj instanceof Boolean) && quotes) {
                        bob.append("\"").append(obj).append("\"");
                    } else {
                        bob.append(obj);
                    }
                }
            }
            bob.append(" ");
        }
        bob.append(objectArray == null ? "" : "]");
        return this;
    }

    /**
     * Invokes {@link #append(String, Object, boolean)} with quotes=true. This
     * can be used for numbers, etc.
     * 
     * @param name the attribute name
     * @param value the attribute value
     * @return this
     */
    public Yamler append(String name, Object value) {
        appendKey(name);
        appendValue(value);
        bob.append('\n');
        return this;
    }

    /**
     * Appends the key followed by the array in block style.
     * 
     * @param name the name of the array value to be appended togather with
     *        its contents in Block style
     * @param array the array to be printed
     * @return this
     */
    public Yamler appendBlockArray(String name, Object array) {
        appendKey(name);
        appendBlockArray(array);
        bob.append('\n');
        return this;
    }

}

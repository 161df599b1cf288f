/*
 * Holds layer bitmaps with their size, creation time and a random per-instance id, and serves as a
 * hash key whose identity comes from the ordered layer-key array alone, so two instances built
 * from different bitmaps still match when their keys match.
 */
package app.payload;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.UUID;

/**
 * Equality depends only on the layer keys. Bitmaps, size, createdAt and instanceId are ignored.
 */
class BitmapKey
{
    final Bitmap[] bitmaps;

    final int width;
    final int height;

    final String[] keys;

    final Timestamp createdAt;

    /**
     * Random id that is unique to this instance.
     */
    final String instanceId = String.valueOf(UUID.randomUUID());

    BitmapKey(Bitmap bitmaps[], String layers[], int width, int height)
    {
        this.bitmaps = bitmaps;
        this.width = width;
        this.height = height;
        this.createdAt = new Timestamp();
        this.keys = layers;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        // Exact class comparison rather than instanceof, so an instance of any subclass never
        // equals a BitmapKey.
        if (obj.getClass() != BitmapKey.class)
        {
            return false;
        }

        final BitmapKey other = (BitmapKey) obj;

        // If either side's keys array is null, the objects compare unequal.
        if (this.keys == null || other.keys == null)
        {
            return false;
        }

        if (this.keys.length != other.keys.length)
            return false;

        // Comparison is positional, so keys {"a","b"} and {"b","a"} are unequal.
        for (int i = 0; i < this.keys.length; i++)
        {
            if (!this.keys[i].equals(other.keys[i]))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode is computed over the same ordered elements that equals compares, so keys
        // that are equal also hash alike.
        return Arrays.hashCode(this.keys);
    }
}

/*
 * Fixed-capacity circular buffer of chars, indexed through a power-of-two mask. When the buffer is
 * full, adding at either end overwrites the element at the opposite end instead of growing. The
 * startsWith methods compare a pattern against the newest characters, the ones nearest the tail.
 */
package com.mivorio.dev137436.app254372;

import java.util.NoSuchElementException;

public final class CharRingBuffer {

    final char[] buffer;
    int mask;
    int count;
    int head;

    /**
     * Constructs a ring buffer with the given allocation size
     * @param size the number of "cells" to allocate for the buffer
     */
    public CharRingBuffer(final int size) {
        int capacity = 4;
        // Rounds size up to a power of two by smearing the top bit of size-1 rightwards: 5 gives
        // n=4, smeared to 7, capacity 8; 8 stays 8; anything below 4 becomes 4.
        if (size >= 4) {
            int n = size - 1;
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            n |= n >>> 16;
            capacity = n + 1;
        }
        buffer = new char[capacity];
        mask = buffer.length - 1;
    }

    public final int remaining() {
        return buffer.length - count;
    }

    public final void addFirst(final char e) {
        // When the buffer is full, the new head slot is the current last element, which gets
        // overwritten while count stays at capacity.
        head = (head - 1) & mask;
        buffer[head] = e;
        if (count != buffer.length) {
            ++count;
        }
    }

    public final boolean startsWithSequence(final CharSequence string) {
        boolean result = false;
        if (count >= string.length()) {
            final int n = string.length();
            int head = this.head;
            // Compares the last n stored characters, not the first ones. With capacity 8, head 6,
            // count 5 and a 2-char pattern, offset is 9, giving indexes 1 and 2 after masking. An
            // empty pattern always matches.
            int offset = ((count - string.length()) + head);
            for (int i = 0; i < n; ++i) {
                final int index = (offset + i) & mask;
                final char c = buffer[index];
                final char s = string.charAt(i);
                if (c != s) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public final boolean startsWithChars(final char[] chars) {
        boolean result = false;
        if (count >= chars.length) {
            final int n = chars.length;
            int head = this.head;
            int offset = ((count - chars.length) + head);
            for (int i = 0; i < n; ++i) {
                final int index = (offset + i) & mask;
                final char c = buffer[index];
                final char s = chars[i];
                if (c != s) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public final char removeFirst() {
        char result;
        if (count == 0) {
            throw new NoSuchElementException();
        }
        char[] elements = buffer;
        result = elements[head];
        head = head + 1 & mask;
        --count;
        return result;
    }

    public final boolean addLast(final char e) {
        int tail = (head + count) & mask;
        buffer[tail] = e;
        // Full buffer: the write landed on the head slot, so head advances and the oldest char is
        // dropped.
        if (count == buffer.length) {
            head = (head + 1) & mask;
        } else {
            ++count;
        }
        return true;
    }

    /**
     * Returns '\0' for an empty buffer, unlike removeFirst, which throws NoSuchElementException.
     */
    public final char peekFirst() {
        char result;
        if (count == 0) {
            result = '\0';
        } else {
            result = buffer[head];
        }
        return result;
    }

    public final char peekLast() {
        char result;
        if (count == 0) {
            result = '\0';
        } else {
            result = buffer[(head + count - 1) & mask];
        }
        return result;
    }

    @Override
    public final String toString() {
        final char[] ret = new char[count];
        if (count > 0) {
            final int tail = (head + count) & mask;
            // tail equals head only when the buffer is full. With head 0 that is one straight
            // copy; otherwise the data wraps and is copied as the part from head to the array end,
            // followed by buffer[0..tail).
            if (head < tail) {
                System.arraycopy(buffer, head, ret, 0, count);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, ret, 0, count);
            } else if (head >= tail) {
                int rightLength = buffer.length - head;
                System.arraycopy(buffer, head, ret, 0, rightLength);
                System.arraycopy(buffer, 0, ret, rightLength, tail);
            }
        }
        return new String(ret);
    }
}

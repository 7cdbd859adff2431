/*
 * Holds two byte arrays as one immutable pair; the arrays are stored as passed, without copying.
 */
package qrcode.matrix;

final class BytePair {

    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }

}

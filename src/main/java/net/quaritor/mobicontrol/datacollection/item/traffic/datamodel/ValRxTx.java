/*
 * Immutable received/transmitted count pair with value equality. The constructor clamps negative
 * inputs to zero, so every instance, including arithmetic results, holds non-negative parts.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.datamodel;

public class ValRxTx {

    private final long rxVal;
    private final long txVal;

    public ValRxTx(final long rx, final long tx) {

        // Clamping happens here, so subtract never yields a negative part.
        rxVal = rx < 0 ? 0 : rx;
        txVal = tx < 0 ? 0 : tx;
    }

    public long rx() {
        return rxVal;
    }

    public long tx() {
        return txVal;
    }

    public long total() {
        return rxVal + txVal;
    }


    public ValRxTx add(final ValRxTx nextVal) {
        return new ValRxTx(rxVal + nextVal.rxVal, txVal + nextVal.txVal);
    }

    /**
     * Takes the absolute difference of each part. For example, (5,10) against (8,4) gives (3,6),
     * whereas subtract gives (0,6).
     */
    public ValRxTx subtractAbs(final ValRxTx nextVal) {
        return new ValRxTx(Math.abs(this.rxVal - nextVal.rxVal), Math.abs(this.txVal - nextVal.txVal));
    }

    public ValRxTx subtract(final ValRxTx nextVal) {
        return new ValRxTx(this.rx() - nextVal.rx(), this.tx() - nextVal.tx());
    }
    
    @Override
    public String toString() {
        return "(" + rxVal + "," + txVal + ")";
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal only to another object of exactly the same class with the same rx and tx.
        return obj != null && ((obj == this) || (getClass() == obj.getClass() && hasSameValues((ValRxTx) obj)));
    }

    private boolean hasSameValues(final ValRxTx valRxTx) {
        return valRxTx.rx() == rx() && valRxTx.tx() == tx();
    }

    @Override
    public int hashCode() {
        final int hashFactor = 31;
        // Combines the Long hashes of rx and tx with factor 31, which keeps the hash consistent
        // with equals.
        int hashCode = Long.valueOf(rx()).hashCode();
        hashCode =  (hashCode * hashFactor) + Long.valueOf(tx()).hashCode();
        return hashCode;
    }
}

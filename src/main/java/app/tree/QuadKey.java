/*
 * Bundles four values into one hash key that equals another only when all four parts match under
 * Objects.equals, and caches its XOR-combined hash until the parts are replaced.
 */
package app.tree;

import java.util.Objects;

class QuadKey<K1, K2, K3, K4> {
    private K1 first;
    private K2 second;
    private K3 third;
    private K4 fourth;
    /**
     * Zero means the hash is not yet computed, so a key whose parts XOR to zero recomputes it on
     * every call.
     */
    private int hash = 0;

    public QuadKey() {
    }

    QuadKey(K1 firstKey, K2 secondKey, K3 thirdKey, K4 fourthKey) {
        this.first = firstKey;
        this.second = secondKey;
        this.third = thirdKey;
        this.fourth = fourthKey;
        this.hash = 0;
    }

    /**
     * Clears the cached hash along with the parts; changing a key already stored in a HashMap this
     * way would leave its entry unreachable.
     */
    void set(K1 firstKey, K2 secondKey, K3 thirdKey, K4 fourthKey) {
        this.first = firstKey;
        this.second = secondKey;
        this.third = thirdKey;
        this.fourth = fourthKey;
        this.hash = 0;
    }

    @Override
    public boolean equals(Object candidate) {
        QuadKey other;
        if (candidate == null) {
            return false;
        }
        if (candidate == this) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a plain QuadKey.
        if (candidate.getClass() != this.getClass()) {
            return false;
        }
        if (!Objects.equals(this.first, (other = (QuadKey)candidate).first)) {
            return false;
        }
        if (!Objects.equals(this.second, other.second)) {
            return false;
        }
        if (!Objects.equals(this.third, other.third)) {
            return false;
        }
        return Objects.equals(this.fourth, other.fourth);
    }

    @Override
    public int hashCode() {
        // XOR of the non-null parts' hashes, so order does not matter: hashes 3, 5, null, 6 give
        // 3^5^6 = 0, and swapped parts share a hash while equals still tells them apart.
        if (this.hash == 0) {
            if (this.first != null) {
                this.hash ^= this.first.hashCode();
            }
            if (this.second != null) {
                this.hash ^= this.second.hashCode();
            }
            if (this.third != null) {
                this.hash ^= this.third.hashCode();
            }
            if (this.fourth != null) {
                this.hash ^= this.fourth.hashCode();
            }
        }
        return this.hash;
    }
}

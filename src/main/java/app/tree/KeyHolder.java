/*
 * Wraps one Cell4 key: equality and hash code follow that key, so holders with equal keys are
 * interchangeable, and getContext returns the key's column.
 */
package app.tree;

public class KeyHolder {
   private Cell4 key;

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other == null) {
         return false;
      } else if(this.hashCode() != other.hashCode()) {
         return false;
      } else if(this.getClass() != other.getClass()) {
         return false;
      } else {
         KeyHolder kr = (KeyHolder)other;
         return this.key.equals(kr.key);
      }
   }

   @Override
   public int hashCode() {
      return this.key.hashCode();
   }

   public Asset getContext() {
      return this.key.getColumn();
   }
}

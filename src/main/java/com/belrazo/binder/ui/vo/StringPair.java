/*
 * Holds two strings, primary and secondary, with value equality over both, and is annotated for
 * Parceler.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@org.parceler.Parcel
public class StringPair {
    private String primary;
    private String secondary;

    /**
     * @return the secondary
     */
    public String getSecondary() {
        return secondary;
    }

    /**
     * @return the primary
     */
    public String getPrimary() {
        return primary;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because getClass is compared, a subclass instance never equals a StringPair, even with
        // the same strings.
        if (obj == null || getClass() != obj.getClass()) return false;
        StringPair other = (StringPair)obj;
        // EqualsBuilder compares the strings null-safely, so two pairs with both fields null are
        // equal.
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(primary, other.primary);
        eb.append(secondary, other.secondary);
        return eb.isEquals();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equality compares, so equal pairs produce equal hashes.
        HashCodeBuilder hb = new HashCodeBuilder(17, 37);
        hb.append(primary);
        hb.append(secondary);
        return hb.toHashCode();
    }

    /**
     * @param secondary the secondary to set
     */
    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    /**
     * @param primary the primary to set
     */
    public void setPrimary(String primary) {
        this.primary = primary;
    }


}

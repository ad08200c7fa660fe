/*
 * A selectable option for adding a file, identified by an integer type and carrying selected and
 * enabled flags that start false and true. Equality and hashing go by type alone, with one
 * exception: an option of type 22 is compared through its entry. Two type-22 options are equal
 * only when this one has a non-null entry equal to the other's.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AddFileOption {
    private int type;
    private boolean selected;
    private boolean enabled = true;
    
    static {
        new AddFileOption(-10, false);
    }

    /**
     * Shared instance with type 500, unselected.
     */
    public static final AddFileOption DEFAULT = new AddFileOption(500, false);

    private ChatConfig.AddFileEntry entry;

    public AddFileOption(int type, boolean selected) {
        this.type = type;
        this.selected = selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }
        
    public boolean isEnabled() {
		return enabled;
	}
	
	/* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || AddFileOption.class != obj.getClass()) return false;
        AddFileOption other = (AddFileOption)obj;
        // For type 22 the type comparison is skipped, and a null entry makes the option unequal to
        // anything but itself.
        if (getType() == 22) {
        	return entry != null ? entry.equals(other.getEntry()) : false;
        }
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(type, other.type);
        return eb.isEquals();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes only the type, the same field the general equality branch compares.
        HashCodeBuilder hb = new HashCodeBuilder(17, 37);
        hb.append(type);
        return hb.toHashCode();
    }
    
    public ChatConfig.AddFileEntry getEntry() {
		return entry;
	}
    
    public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

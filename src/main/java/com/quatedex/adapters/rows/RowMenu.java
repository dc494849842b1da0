/*
 * Holds the data for one menu row: an icon value, title and description text, and four flags
 * marking a title row, a selected row, a checkbox row and its checked state. The fields are public
 * and also reachable through matching getters and setters, so both paths read and change the same
 * state.
 */
package com.quatedex.adapters.rows;

public class RowMenu {
    public int icon;
    public String title;
    public String description;
    public boolean isTitle;
    public boolean isSelected;
    public boolean isCheckbox;
    public boolean isChecked;

    /**
     * Arguments map one-to-one onto the fields in declaration order; no value is checked or
     * defaulted here.
     */
    public RowMenu(int icon, String title, String description, boolean isTitle, boolean isSelected, boolean isCheckbox, boolean isChecked) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.isTitle = isTitle;
        this.isSelected = isSelected;
        this.isCheckbox = isCheckbox;
        this.isChecked = isChecked;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isCheckbox() {
        return isCheckbox;
    }

    public void setIsCheckbox(boolean isCheckbox) {
        this.isCheckbox = isCheckbox;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

/*
 * Holds a package name and a label for one row in AppListAdapter. setId, setIconResId and
 * setSummary accept values but store nothing, so only the name and label can be read back.
 */
package com.jalmetec.utilitygenericrecorder;

public class RecorderAppItem
{
    private String packageName;
    private String label;

    public void setId(String id) { }
    public void setIconResId(int iconResId) { }
    public void setSummary(String summary) { }

    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setLabel(String label) { this.label = label; }

    public String getPackageName() { return packageName; }
    public String getLabel() { return label; }
}

package com.ixdalio.clinic.photo;

/**
 * One image of the device album shown in MeenoPhotoActivity's grid: its file path and whether it
 * is selected.
 */
public class MeenoPhotoEntity {
  private String imagePath;
  private boolean selected;

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}

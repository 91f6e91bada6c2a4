/*
 * One-method listener that receives a chosen string through onSelected.
 */
package app.follow.ui;

public interface TextCallback {
    void onSelected(String text);
}

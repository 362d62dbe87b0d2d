package pl.calmetix.zwierzaki;

/**
 * Combines {@link StreamSource} and {@link ActionListener}.
 */
public interface ResponseSource extends StreamSource, ActionListener {

}

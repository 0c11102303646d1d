package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException
{
}

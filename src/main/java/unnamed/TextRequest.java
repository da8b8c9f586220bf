package unnamed;

public class TextRequest
  extends BaseRequest
{
  /**
   * Creates a request for the given value with no listener attached.
   */
  public TextRequest(String value)
  {
    super(value, (RequestListener)null);
  }
}

/*
 * Holds one String inside an object so it can be passed around and changed in place.
 */
package telrilix.application.FormComponents;

public class PointerString
{
	public String PointerString = "";
}

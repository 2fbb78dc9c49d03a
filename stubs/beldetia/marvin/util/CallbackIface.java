/* Stand-in for the editor's callback interface between a host and its modules. */
package beldetia.marvin.util;

public interface CallbackIface {

    Object callback(String name, Object arg);
}

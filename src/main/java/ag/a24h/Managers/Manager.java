package ag.a24h.Managers;

/**
 * Base of the app's managers.
 */
public class Manager {
}

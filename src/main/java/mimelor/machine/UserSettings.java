package mimelor.machine;

/**
 * Declares no members; implementing it adds no obligations.
 */
public interface UserSettings {
}

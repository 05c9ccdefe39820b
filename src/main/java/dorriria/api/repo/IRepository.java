/*
 * A repository that reports the universe it belongs to.
 */
package dorriria.api.repo;

public interface IRepository {
    String getUniverse();
}

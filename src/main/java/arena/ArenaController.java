/*
 * Receives an Arena and is then told to start it.
 */
package arena;

public interface ArenaController {
	void setArena(Arena arena);
	void start();
}

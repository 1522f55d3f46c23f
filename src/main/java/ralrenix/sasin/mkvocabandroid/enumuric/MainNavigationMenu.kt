/*
 * Navigation tabs, each paired with a zero-based position from 0 to 4.
 */
package ralrenix.sasin.mkvocabandroid.enumuric

enum class MainNavigationMenu(val tabPosition: Int) {
    LEARN(0),
    REVIEW(1),
    TEST(2),
    PROFILE(3),
    NOTIFICATION(4)
}

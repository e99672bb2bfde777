/*
 * Lazily builds one scene object per integer id, passing the shared GameBean to each, and keeps it
 * in a SparseArray so later lookups with the same id return that same instance.
 */
package app.image;

import android.util.SparseArray;

import com.game.core.GameBean;

import ui.base.BaseScene;
import app.game.scene.GameScene;
import app.game.scene.GameScreen;
import app.game.scene.CountdownScene;
import app.game.scene.ClientScene;
import app.game.scene.MenuScene;
import app.game.scene.MultiplayerGame;
import app.game.scene.ServerScene;

public class ComponentCache {
    public GameBean bean;
    public SparseArray<BaseScene> scenes;

    public ComponentCache(GameBean bean) {
        this.bean = bean;
        this.scenes = new SparseArray<>();
    }

    public BaseScene getScene(int id) {
        BaseScene scene = this.scenes.get(id);
        if (scene == null) {
            switch(id) {
                case 1: scene = new CountdownScene(bean); break;
                case 2: scene = new MenuScene(bean); break;
                case 3: scene = new ClientScene(bean); break;
                case 4: scene = new ServerScene(bean); break;
                case 5: scene = new MultiplayerGame(bean); break;
                case 6: scene = new GameScreen(bean); break;
                case 7: scene = new GameScene(bean); break;
                // Any unknown id gets its own MenuScene, cached under that id, so it is a separate
                // instance from the one returned for id 2.
                default: scene = new MenuScene(bean);
            }
            this.scenes.put(id, scene);
        }
        return scene;
    }
}

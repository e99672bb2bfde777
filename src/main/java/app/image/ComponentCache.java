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
    public SparseArray<BaseScene> components;

    /**
     * The same bean is passed to every scene this cache creates.
     */
    public ComponentCache(GameBean bean) {
        this.bean = bean;
        this.components = new SparseArray<>();
    }

    /**
     * Each id builds its scene once, and the same instance is returned afterwards. Unknown ids get
     * their own MenuScene, which is separate from the one cached for id 2.
     */
    public BaseScene getComponent(int id) {
        BaseScene component = this.components.get(id);
        if (component == null) {
            switch(id) {
                case 1: component = new CountdownScene(bean); break;
                case 2: component = new MenuScene(bean); break;
                case 3: component = new ClientScene(bean); break;
                case 4: component = new ServerScene(bean); break;
                case 5: component = new MultiplayerGame(bean); break;
                case 6: component = new GameScreen(bean); break;
                case 7: component = new GameScene(bean); break;
                default: component = new MenuScene(bean);
            }
            this.components.put(id, component);
        }
        return component;
    }
}

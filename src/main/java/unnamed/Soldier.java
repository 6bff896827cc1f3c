/*
 * A grid unit with a pool of lives, a progress counter that buys extra lives, an energy counter
 * that drops bonus items onto free cells, and a stock of shots that autoFire spends. spawnAt
 * records the cell and direction to return to. When the unit stops, onStop removes it and either
 * respawns it there through relocate, initState and fire, or calls stage.startPlay once lives run
 * out.
 */
package unnamed;

/**  士兵类*/
public final class Soldier extends Actor
{
   public int lives = 3;
   public int progress;// 进度,每满10点增加一条命
   public int shots;
   /**
    * cellX, cellY and direction are the respawn point set by spawnAt and read by relocate and
    * respawn.
    */
   public int cellX;
   public int cellY;
   public byte direction;
   public boolean ready = true;
   public int energy;

   public Soldier(BoxScreen screen, AnimatedSprite animation, byte dir, int cellX, int cellY)
   {
      super(screen, animation, dir);
      initState((byte) 0);
      spawnAt(cellX, cellY, dir);
   }

   public final void spawnAt(int cellX, int cellY, byte direction)
   {
      setTilePos(cellX, cellY);
      setDirection(direction, false);
      setState(ACT_STOP);
      setAnimState(ANIM_NONE, 0L);
      this.cellX = cellX;
      this.cellY = cellY;
      this.direction = direction;
      this.shielded = false;
      this.stage.game.updateCamera(this);
   }

   public final void autoFire()
   {
      // Fires only in stage state 4, with shots left, ready set, and the unit alive and not
      // animating; each shot clears ready.
      if (this.stage.state != 4)
         return;
      else
      {
         if (shots > 0)
            if (this.ready)
            {
               if ((!this.isAlive() || this.isAnimating() ? false : true))
               {
                  fire();
                  shots--;
                  this.ready = false;
               }
            }
      }
   }

   public final void gainProgress(int progress)
   {
      this.progress += progress;
      // The recursive call handles larger gains: progress 7 plus 15 gives 22, then 12, then 2, for
      // two extra lives.
      if (this.progress >= 10)
      {
         this.lives++;
         this.progress -= 10;
         gainProgress(0);
      }
   }

   public final void tickSpawn(int energy)
   {
      this.energy += energy;
      // Energy is spent even when no free cell is found; bonusLimit must be positive or the
      // recursion never ends.
      if (this.energy >= this.stage.bonusLimit)
      {
         this.energy -= this.stage.bonusLimit;
         int[] rand = stage.game.randomFreeCell();
         if (rand != null)
         {
            MapUnit bonus = Item.findItemFor(new int[] { 3 }, this.stage, rand[0], rand[1], false);
            this.stage.talk.activate(11);
            stage.game.addTrap(bonus);
         }
         tickSpawn(0);
      }
   }

   public final void updateSpeed()
   {
      this.speed = 4 + (GameMain.introShown ? 4 : 0);
   }

   public final void tryMove(byte dir)
   {
      if (move(dir, true, false))
         this.stage.game.updateCamera(this);
   }

   public final void enterIdle()
   {
      if (this.actState != ACT_TRANS_TO)
         setState(ACT_TRANS_TO);
      this.shielded = true;
   }

   public final void onIdle()
   {
   }

   public final void afterAnimEnd()
   {
      if (this.actState == ACT_TRANS_TO)
         stage.showMain();
   }

   private final void relocate()
   {
      int x = this.cellX, y = this.cellY;
      // If the saved cell is solid, the search widens one step at a time until findNearestFreeTile
      // returns a cell, and it loops forever if none ever does.
      if (this.stage.game.isSolid(x, y))
      {
         int steps = 1;
         for (int[] pos = null; true; steps++)
         {
            if ((pos = GameMap.findNearestFreeTile(x, y, steps, this.stage.game)) != null)
            {
               setTilePos(pos[0], pos[1]);
               return;
            }
         }
      }
      else
         setTilePos(x, y);
   }

   public final void fire()
   {
      this.stage.spawnEffect((short) 5);
      this.stage.game.enemyManager.freezeEnemies();
   }

   public final void onStop()
   {
      stage.game.removeObject(this);
      this.lives--;
      // Starting from 3 lives, the first three stops respawn (2, 1, 0); the fourth goes below
      // zero, is clamped to 0 and calls startPlay.
      if (this.lives < 0)
      {
         this.lives = 0;
         this.stage.startPlay();
      }
      else
         respawn();
   }

   public final void respawn()
   {
      relocate();
      initState(direction);
      updateSpeed();
      this.stage.game.updateCamera(this);
      this.stage.game.addObject(this);
      // fire freezes enemies on every respawn as well.
      fire();
   }

   public final void setHazard(MapUnit trap, boolean setProtection)
   {
      Item.applyEffects(this, trap.cell, this.stage, trap.x, trap.y);
      if (setProtection)
      {
         Trap protection = Trap.create((short) 4, this, this.stage);
         // The protection is placed at the sprite's source point 1 for the current animation
         // frame, offset by the unit's position.
         protection.setPosition(
            this.sprite.getSourceX(this.animId, this.frame, 1) + this.x,
            this.sprite.getSourceY(this.animId, this.frame, 1) + this.y);
         this.stage.game.addBox(protection);
      }
      this.stage.game.removeTrap(trap);
      this.stage.talk.activate(10);
   }

   public final void onTileEnter(Unit tile)
   {
      // Each tile entered adds one energy toward the next bonus.
      tickSpawn(1);
   }

   public final void onStateChange()
   {
      setState(ACT_STOP);
   }
}

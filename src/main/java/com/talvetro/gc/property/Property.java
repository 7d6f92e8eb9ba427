/*
 * Base type for data objects, with a static registry mapping each registered class, and its wire
 * name if it has one, to a PropertyClass that lists its field descriptors. The static block fills
 * the registry when Property is first loaded, and each PropertyClass constructor reads its
 * ancestors' entries from it, so a parent must be registered before its children. Copy operations
 * look up the source object's descriptors and move each value through that descriptor's get and
 * set.
 */
package com.talvetro.gc.property;

import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Channel;
import com.talvetro.gamecenter.resource.Coins;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gamecenter.resource.GameStatus;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.LocalProduct;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.PAInAllGames;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.resource.Related;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.ShowHiledou;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UiChecker;
import com.talvetro.gamecenter.resource.UpdateInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Property implements Serializable
{
    public static final int DEFAULT_UNSET_FIELD = -1;
    /**
     * Keyed by the Java class; filled only by registerSubclass, read by getKlass(Class) and by
     * PropertyClass when merging inherited fields.
     */
    private static HashMap<Class<? extends Property>, PropertyClass> sSubclassMap = new HashMap<Class<? extends Property>, PropertyClass>();
    /**
     * Keyed by wire name; types registered with a null name are left out, so they can only be
     * found by class.
     */
    private static HashMap<String, PropertyClass> sNameMap = new HashMap<String, PropertyClass>();

    /**
     * Order matters: building a descriptor walks up to Property and reads each ancestor's entry,
     * so an ancestor without an entry yet causes a NullPointerException during this block.
     */
    static
    {
        // The root descriptor has no wire name and no fields, and every other descriptor's parent
        // walk ends at it.
        registerSubclass(Property.getPropertyClass());

        registerSubclass(ServerError.getPropertyClass());
        /* Resource */
        //Account
        registerSubclass(Account.getResourceClass());
        //Player
        registerSubclass(Player.getPropertyClass());
        registerSubclass(Player.FriendsOrFollowers.getPropertyClass());
        registerSubclass(Options.getResourceClass());
        registerSubclass(Security.getResourceClass());
        registerSubclass(Sina.getResourceClass());
        registerSubclass(PlayerOptions.getResourceClass());
        //Friendship
        registerSubclass(Related.getPropertyClass());
        registerSubclass(Friendship.getPropertyClass());
        //Games
        registerSubclass(Game.getPropertyClass());
        registerSubclass(Game.CursorGames.getResourceClass());
        registerSubclass(PlayRecord.getPropertyClass());
        registerSubclass(PlayRecord.PlayRecords.getPropertyClass());
        registerSubclass(Leaderboard.getPropertyClass());
        registerSubclass(HighScore.getPropertyClass());
        registerSubclass(GameRank.getPropertyClass());
        registerSubclass(GameStatus.getResourceClass());
        registerSubclass(Challenge.getPropertyClass());
        registerSubclass(Challenge.Challenges.getPropertyClass());
        registerSubclass(ChallengeMode.getPropertyClass());
        registerSubclass(Achievement.getPropertyClass());
        registerSubclass(PlayerAchievement.getPropertyClass());
        registerSubclass(PAInAllGames.getPropertyClass());
        registerSubclass(PAInAllGames.PAInOneGame.getPropertyClass());
        //popup
        registerSubclass(PopupMessage.getResourceClass());
        //Activities
        registerSubclass(Activities.getResourceClass());
        registerSubclass(Activities.SourceGame.getResourceClass());

        //Coins
        registerSubclass(Coins.getResourceClass());
        //Items
        registerSubclass(Item.getResourceClass());
        registerSubclass(Item.ItemList.getResourceClass());
        
        //Product
        registerSubclass(Product.getResourceClass());
        registerSubclass(Product.ProductList.getResourceClass());
        
        //payment
        registerSubclass(Payment.getResourceClass());
      
        //socialconnection
        registerSubclass(SocialConnection.getResourceClass());
        
        //updateinfo
        registerSubclass(UpdateInfo.getResourceClass());
        
        //session
        registerSubclass(Session.getResourceClass());
        
        //channel
        registerSubclass(Channel.getResourceClass());
        
        //LocalProduct
        registerSubclass(LocalProduct.getResourceClass());
        
        //UiChecker
        registerSubclass(UiChecker.getResourceClass());
        
        //ShowHiledou
        registerSubclass(ShowHiledou.getResourceClass());
    }
    
    /**
     * Exact runtime-class lookup with no superclass fallback; a class never registered yields
     * null.
     */
    public static PropertyClass getKlass(Class<?> objectClass)
    {
        return sSubclassMap.get(objectClass);
    }
    
    /**
     * Yields null for unknown names and for types registered without a name.
     */
    public static PropertyClass getKlass(String className) {
        return sNameMap.get(className);
    }
    
    /* Hidden by each subclass */
    public static PropertyClass getPropertyClass()
    {
        // Each call builds a new root descriptor whose factory returns null, since Property itself
        // is abstract.
        return new PropertyClass(Property.class, null) {
            @Override
            public Property factory() {
                return null;
            }
        };
    }
    
    /**
     * Registering the same class or name again replaces the earlier entry in that map.
     */
    private static void registerSubclass(PropertyClass klass)
    {
        sSubclassMap.put(klass.objectClass, klass);
        if (klass.className != null)
            sNameMap.put(klass.className, klass);
    }

    private static final long serialVersionUID = 2707559104317898946L;
    
    /**
     * Copies every field named by the source's descriptor into this object: scalars through copy,
     * lists and nested objects through get on the source and set on this object, with no copy made
     * here. No type check happens here, so callers must ensure this object has each of those
     * fields.
     */
    private final void unguardedShallowCopy(Property other)
    {
        // Uses the source's class, not this one's; an unregistered source class makes getKlass
        // return null and this line throw a NullPointerException.
        for (Map.Entry<String, AbstractProperty> entry : getKlass(other.getClass()).properties.entrySet()) {
            AbstractProperty abstractProperty = entry.getValue();
            // Descriptors of any other kind are skipped.
            if (abstractProperty instanceof PrimitiveProperty) {
                ((PrimitiveProperty)abstractProperty).copy(this, other);
            } else if (abstractProperty instanceof ArrayProperty) {
                ((ArrayProperty)abstractProperty).set(this, ((ArrayProperty)abstractProperty).get(other));
            } else if (abstractProperty instanceof NestedProperty) {
                ((NestedProperty)abstractProperty).set(this, ((NestedProperty)abstractProperty).get(other));
            }
        }
    }

    /* Copy the content from the other Resource.
     * If you have a subclass, the copy function only copies the fields from both subclass and its superclasses.
     */
    public final void shallowCopy(Property other)
    {
        // Requires the exact same runtime class; a subclass or superclass instance is rejected
        // even though it shares fields.
        if (other.getClass() != this.getClass()) {
            throw new UnsupportedOperationException("You can only shallowCopy the same type of resource");
        }

        unguardedShallowCopy(other);
    }
    
    /* similar to shallowCopy, except that it ensures that other is a superclass.
     */
    public final void shallowCopyAncestorType(Property other)
    {
        // Walks up from this object's class looking for the source's class. For this of class C
        // extending B extending Property and a source of class B or C, the walk stops there and
        // the copy runs; for an unrelated source class D it reaches Property and throws.
        Class<?> klass = this.getClass();
        Class<?> otherKlass = other.getClass();
        if (otherKlass != Property.class) {
            while (klass != otherKlass && klass != Property.class) {
                klass = klass.getSuperclass();
            }
            if (klass == Property.class) {
                throw new UnsupportedOperationException(otherKlass.getName() + " is not a superclass of " + this.getClass().getName());
            }
        }
        
        unguardedShallowCopy(other);
    }
}

package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

/** Fires a project attribute change event when the attributes for the project
 * have been changed.
 */
public class ProjectAttributeChangedEvent extends ProjectEvent {
   private static final long serialVersionUID = 7183553388904430929L;

   @Mandatory
   private List<ProjectAttribute> newAttributes;

   @Mandatory
   private List<ProjectAttribute> oldAttributes;

   @Mandatory
   private Map<String,Pair<String,String>> changedAttributes;
   
   /**
    * Package-private, so only this package can create it.
    */
   ProjectAttributeChangedEvent(AppContext hdContext, 
      Operator hdOperator,
      String   projectID,
      List<ProjectAttribute> oldAttributes,
      List<ProjectAttribute> newAttributes)
   {
      super(hdContext, hdOperator, projectID, "00001_0000000005");
      this.oldAttributes = oldAttributes;
      // Both lists are stored as given, not copied, so callers share them with this event.
      this.newAttributes = newAttributes;
      // Computed once at construction; later edits to either list are not reflected in
      // getChangedAttributes.
      this.changedAttributes = BackEndAttributeUtil.getChangedAttributes(oldAttributes, newAttributes);
   }

   /** @return the attributes
    */
   public List<ProjectAttribute> getNewAttributes() {
      return newAttributes;
   }

   public List<ProjectAttribute> getOldAttributes() {
	   return oldAttributes;
   }
   
   /**
    * Returns the changed attributes and their corresponding old value and new value.
    * @return a map of changed attributes key=attribute id, value=pair(old value, new value)
    */
	public Map<String, Pair<String, String>> getChangedAttributes() {
		return changedAttributes;
	}
	
   /**
    * The watcher method is named onProjectAttributeChangeEvent, without the "d" in the class name.
    */
   @Override
public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target) {
      target.onProjectAttributeChangeEvent(this);
   }
}

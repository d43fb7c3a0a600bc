/*
 * Maps a script XML element to an ordered list of script objects with the Simple XML framework,
 * one ScriptObject class per child element name, plus three optional Boolean attributes. Simple
 * builds the object through the annotated constructor, which copies the parsed entries into list
 * and fills the final attribute fields. Afterwards setup walks the list once in order and links
 * each conditional whose condition is a DialogQuestionConditionSO or BuyIAPConditionSO to the
 * nearest earlier DialogQuestionSO or BuyIAPSO.
 */
package script;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import script.objects.ActivateCheckpointSO;
import script.objects.BreakpointSO;
import script.objects.BuyIAPConditionSO;
import script.objects.BuyIAPSO;
import script.objects.CameraCalmSO;
import script.objects.CameraFreezeSO;
import script.objects.CameraHitSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;
import script.objects.ChangeSectorSO;
import script.objects.ConditionalSO;
import script.objects.ControlSO;
import script.objects.ControlTipSO;
import script.objects.DialogQuestionConditionSO;
import script.objects.DialogQuestionSO;
import script.objects.DialogSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;
import script.objects.EndDialogSO;
import script.objects.EventSO;
import script.objects.FFToBreakpointSO;
import script.objects.FadeSO;
import script.objects.FinishScriptSO;
import script.objects.HideSO;
import script.objects.HighlightSO;
import script.objects.HouseBuiltCheckSO;
import script.objects.MoveSO;
import script.objects.MovementTypeSO;
import script.objects.PlayAnimationSO;
import script.objects.PlayMusicSO;
import script.objects.PlaySoundSO;
import script.objects.PositionSO;
import script.objects.RemoveSO;
import script.objects.SaveSO;
import script.objects.SetControlSO;
import script.objects.SetLetterboxSO;
import script.objects.SetZSO;
import script.objects.ShowMarkSO;
import script.objects.SleepSO;
import script.objects.SleepUntilPositionSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnEndBossSO;
import script.objects.SpawnHeliSO;
import script.objects.SpawnHeroWispSO;
import script.objects.SpawnItemSO;
import script.objects.SpawnParticleSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;
import script.objects.SpeechBubbleSO;
import script.objects.TimeScaleSO;

/**
 * The root element has to be named script for Simple to read a document into this class.
 */
@Root(name="script")
public class Script {
	
	/**
	 * With inline=true the entries sit directly inside the script element with no wrapping list
	 * element, and each entry name selects the class Simple creates for that child element.
	 * Several names differ from their class, such as houseBuilt for HouseBuiltCheckSO and
	 * scaleTime for TimeScaleSO, and names are case-sensitive, as with FFToBreakpoint.
	 */
	@ElementListUnion({
		// Keep this list in step with the constructor parameter's union below; an entry present in
		// only one of them breaks the match Simple makes between parameter and field.
		@ElementList(entry="disableControls", type=DisableControlsSO.class, inline=true),
		@ElementList(entry="enableControls", type=EnableControlsSO.class, inline=true),
		@ElementList(entry="sleep", type=SleepSO.class, inline=true),
		@ElementList(entry="fade", type=FadeSO.class, inline=true),
		@ElementList(entry="playAnimation", type=PlayAnimationSO.class, inline=true),
		@ElementList(entry="setLetterbox", type=SetLetterboxSO.class, inline=true),
		@ElementList(entry="move", type=MoveSO.class, inline=true),
		@ElementList(entry="movementType", type=MovementTypeSO.class, inline=true),
		@ElementList(entry="control", type=ControlSO.class, inline=true),
		@ElementList(entry="cameraPosition", type=CameraPositionSO.class, inline=true),
		@ElementList(entry="cameraZoom", type=CameraZoomSO.class, inline=true),
		@ElementList(entry="cameraFreeze", type=CameraFreezeSO.class, inline=true),
		@ElementList(entry="highlight", type=HighlightSO.class, inline=true),
		@ElementList(entry="sleepUntilPosition", type=SleepUntilPositionSO.class, inline=true),
		@ElementList(entry="spawnWorm", type=SpawnWormSO.class, inline=true),
		@ElementList(entry="spawnWisp", type=SpawnWispSO.class, inline=true),
		@ElementList(entry="position", type=PositionSO.class, inline=true),
		@ElementList(entry="hide", type=HideSO.class, inline=true),
		@ElementList(entry="changeSector", type=ChangeSectorSO.class, inline=true),
		@ElementList(entry="spawnParticle", type=SpawnParticleSO.class, inline=true),
		@ElementList(entry="cameraShake", type=CameraShakeSO.class, inline=true),
		@ElementList(entry="cameraCalm", type=CameraCalmSO.class, inline=true),
		@ElementList(entry="cameraHit", type=CameraHitSO.class, inline=true),
		@ElementList(entry="showMark", type=ShowMarkSO.class, inline=true),
		@ElementList(entry="controlTip", type=ControlTipSO.class, inline=true),
		@ElementList(entry="speechBubble", type=SpeechBubbleSO.class, inline=true),
		@ElementList(entry="spawnDummy", type=SpawnDummySO.class, inline=true),
		@ElementList(entry="setZ", type=SetZSO.class, inline=true),
		@ElementList(entry="spawnBoomerang", type=SpawnBoomerangSO.class, inline=true),
		@ElementList(entry="spawnBoomerangItem", type=SpawnBoomerangItemSO.class, inline=true),
		@ElementList(entry="playMusic", type=PlayMusicSO.class, inline=true),
		@ElementList(entry="FFToBreakpoint", type=FFToBreakpointSO.class, inline=true),
		@ElementList(entry="breakpoint", type=BreakpointSO.class, inline=true),
		@ElementList(entry="dialog", type=DialogSO.class, inline=true),
		@ElementList(entry="dialogQuestion", type=DialogQuestionSO.class, inline=true),
		@ElementList(entry="endDialog", type=EndDialogSO.class, inline=true),
		@ElementList(entry="conditional", type=ConditionalSO.class, inline=true),
		@ElementList(entry="spawnDummyShield", type=SpawnDummyShieldSO.class, inline=true),
		@ElementList(entry="remove", type=RemoveSO.class, inline=true),
		@ElementList(entry="spawnDumberShield", type=SpawnDumberShieldSO.class, inline=true),
		@ElementList(entry="spawnDumber", type=SpawnDumberSO.class, inline=true),
		@ElementList(entry="activateCheckpoint", type=ActivateCheckpointSO.class, inline=true),
		@ElementList(entry="spawnItem", type=SpawnItemSO.class, inline=true),
		@ElementList(entry="playSound", type=PlaySoundSO.class, inline=true),
		@ElementList(entry="buyIAP", type=BuyIAPSO.class, inline=true),
		@ElementList(entry="finishScript", type=FinishScriptSO.class, inline=true),
		@ElementList(entry="save", type=SaveSO.class, inline=true),
		@ElementList(entry="spawnHeli", type=SpawnHeliSO.class, inline=true),
		@ElementList(entry="event", type=EventSO.class, inline=true),
		@ElementList(entry="setControl", type=SetControlSO.class, inline=true),
		@ElementList(entry="houseBuilt", type=HouseBuiltCheckSO.class, inline=true),
		@ElementList(entry="spawnEndBoss", type=SpawnEndBossSO.class, inline=true),
		@ElementList(entry="spawnHeroWisp", type=SpawnHeroWispSO.class, inline=true),
		@ElementList(entry="scaleTime", type=TimeScaleSO.class, inline=true),
	})
	List<ScriptObject> list = new ArrayList<ScriptObject>();
	/**
	 * Wrapper Booleans stay null when the attribute is absent, so readers have to treat null apart
	 * from false; unboxing a null value throws NullPointerException.
	 */
	@Attribute(required=false) final Boolean onlyOnce;
	@Attribute(required=false) final Boolean saveAtEnd;
	@Attribute(required=false) final Boolean FFAllowed;
	
	/**
	 * Simple calls this constructor with the parsed values because the fields are final, matching
	 * each parameter to its field by annotation rather than by position, so the parameter order
	 * may differ from the field order. A new script object type therefore has to be added to both
	 * unions with the same entry name and class.
	 */
	public Script(@ElementListUnion({
						@ElementList(entry="disableControls", type=DisableControlsSO.class, inline=true),
						@ElementList(entry="enableControls", type=EnableControlsSO.class, inline=true),
						@ElementList(entry="sleep", type=SleepSO.class, inline=true),
						@ElementList(entry="fade", type=FadeSO.class, inline=true),
						@ElementList(entry="playAnimation", type=PlayAnimationSO.class, inline=true),
						@ElementList(entry="setLetterbox", type=SetLetterboxSO.class, inline=true),
						@ElementList(entry="move", type=MoveSO.class, inline=true),
						@ElementList(entry="movementType", type=MovementTypeSO.class, inline=true),
						@ElementList(entry="control", type=ControlSO.class, inline=true),
						@ElementList(entry="cameraPosition", type=CameraPositionSO.class, inline=true),
						@ElementList(entry="cameraZoom", type=CameraZoomSO.class, inline=true),
						@ElementList(entry="cameraFreeze", type=CameraFreezeSO.class, inline=true),
						@ElementList(entry="highlight", type=HighlightSO.class, inline=true),
						@ElementList(entry="sleepUntilPosition", type=SleepUntilPositionSO.class, inline=true),
						@ElementList(entry="spawnWorm", type=SpawnWormSO.class, inline=true),
						@ElementList(entry="spawnWisp", type=SpawnWispSO.class, inline=true),
						@ElementList(entry="position", type=PositionSO.class, inline=true),
						@ElementList(entry="hide", type=HideSO.class, inline=true),
						@ElementList(entry="changeSector", type=ChangeSectorSO.class, inline=true),
						@ElementList(entry="spawnParticle", type=SpawnParticleSO.class, inline=true),
						@ElementList(entry="cameraShake", type=CameraShakeSO.class, inline=true),
						@ElementList(entry="cameraCalm", type=CameraCalmSO.class, inline=true),
						@ElementList(entry="cameraHit", type=CameraHitSO.class, inline=true),
						@ElementList(entry="showMark", type=ShowMarkSO.class, inline=true),
						@ElementList(entry="controlTip", type=ControlTipSO.class, inline=true),
						@ElementList(entry="speechBubble", type=SpeechBubbleSO.class, inline=true),
						@ElementList(entry="spawnDummy", type=SpawnDummySO.class, inline=true),
						@ElementList(entry="setZ", type=SetZSO.class, inline=true),
						@ElementList(entry="spawnBoomerang", type=SpawnBoomerangSO.class, inline=true),
						@ElementList(entry="spawnBoomerangItem", type=SpawnBoomerangItemSO.class, inline=true),
						@ElementList(entry="playMusic", type=PlayMusicSO.class, inline=true),
						@ElementList(entry="FFToBreakpoint", type=FFToBreakpointSO.class, inline=true),
						@ElementList(entry="breakpoint", type=BreakpointSO.class, inline=true),
						@ElementList(entry="dialog", type=DialogSO.class, inline=true),
						@ElementList(entry="dialogQuestion", type=DialogQuestionSO.class, inline=true),
						@ElementList(entry="endDialog", type=EndDialogSO.class, inline=true),
						@ElementList(entry="conditional", type=ConditionalSO.class, inline=true),
						@ElementList(entry="spawnDummyShield", type=SpawnDummyShieldSO.class, inline=true),
						@ElementList(entry="remove", type=RemoveSO.class, inline=true),
						@ElementList(entry="spawnDumberShield", type=SpawnDumberShieldSO.class, inline=true),
						@ElementList(entry="spawnDumber", type=SpawnDumberSO.class, inline=true),
						@ElementList(entry="activateCheckpoint", type=ActivateCheckpointSO.class, inline=true),
						@ElementList(entry="spawnItem", type=SpawnItemSO.class, inline=true),
						@ElementList(entry="playSound", type=PlaySoundSO.class, inline=true),
						@ElementList(entry="buyIAP", type=BuyIAPSO.class, inline=true),
						@ElementList(entry="finishScript", type=FinishScriptSO.class, inline=true),
						@ElementList(entry="save", type=SaveSO.class, inline=true),
						@ElementList(entry="spawnHeli", type=SpawnHeliSO.class, inline=true),
						@ElementList(entry="spawnHeroWisp", type=SpawnHeroWispSO.class, inline=true),
						@ElementList(entry="event", type=EventSO.class, inline=true),
						@ElementList(entry="setControl", type=SetControlSO.class, inline=true),
						@ElementList(entry="houseBuilt", type=HouseBuiltCheckSO.class, inline=true),
						@ElementList(entry="spawnEndBoss", type=SpawnEndBossSO.class, inline=true),
						@ElementList(entry="scaleTime", type=TimeScaleSO.class, inline=true),
		}) List<ScriptObject> so,
		@Attribute(name="saveAtEnd", required=false) Boolean saveAtEnd,
		@Attribute(name="onlyOnce", required=false) Boolean onlyOnce,
		@Attribute(name="FFAllowed", required=false) Boolean FFAllowed
	) {
		// Copies the entries into the ArrayList created at the field, so list is a separate object
		// from so; a null so would throw NullPointerException here.
		this.list.addAll(so);
		this.onlyOnce = onlyOnce;
		this.saveAtEnd = saveAtEnd;
		this.FFAllowed = FFAllowed;
	}
	
	/**
	 * Must be called after construction, because the constructor leaves the conditions unlinked;
	 * it writes only DialogQuestionConditionSO.question and BuyIAPConditionSO.iapOffer, so running
	 * it again sets the same links.
	 */
	public void setup() {
		// These trackers are never reset, so a conditional can link to a question or offer placed
		// any distance earlier in the list.
		BuyIAPSO lastBISO = null;
		DialogQuestionSO lastDQSO = null;
		for (ScriptObject so : list) {
			// Example: for dialogQuestion A, conditional X, dialogQuestion B, conditional Y,
			// conditional Z, all with question conditions, X links to A while Y and Z both link to
			// B; conditionals with other condition types pass through unchanged.
			if (so instanceof ConditionalSO) {
				ConditionalSO cso = (ConditionalSO)so;
				// The conditional is handled before any later entry can update the trackers, so it
				// links only to a question or offer that precedes it, never to one that follows.
				if (cso.condition instanceof DialogQuestionConditionSO) {
					// A question condition with no earlier DialogQuestionSO keeps whatever
					// question it already had.
					if (lastDQSO != null) {
						((DialogQuestionConditionSO)cso.condition).question = lastDQSO;
					}
				} else if (cso.condition instanceof BuyIAPConditionSO) {
					// The two kinds are tracked separately, so a BuyIAPSO placed between a
					// question and its conditional does not change which question that conditional
					// gets.
					if (lastBISO != null) {
						((BuyIAPConditionSO)cso.condition).iapOffer = lastBISO;
					}
				}
			} else if (so instanceof DialogQuestionSO) {
				// A later question replaces an earlier one, which makes the link go to the nearest
				// preceding question.
				lastDQSO = (DialogQuestionSO)so;
			} else if (so instanceof BuyIAPSO) {
				// Offers are tracked the same way, independent of questions.
				lastBISO = (BuyIAPSO)so;
			}
		}
	}
}

package app.member.dispatch;

import com.briravo.eflib.ui.activity.member.InfoUpdateSubmitFragment;

import callback.ValueCallback;

/**
 * Input callback for the profile form; the index picks which field's check or update method
 * receives the value.
 */
public final class InfoUpdateInputHandler implements ValueCallback {

  // Selects which input field's handler runs.
  public final int index;
  public final InfoUpdateSubmitFragment fragment;

  public InfoUpdateInputHandler(InfoUpdateSubmitFragment fragment, int index) {
    this.index = index;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object input) {
    Object result = null;
    // Even indexes check a field and odd ones update it, for example 2 checks the true name and 3
    // updates it.
    switch (index) {
      case 0:
        result = fragment.checkNickName((String) input);
        break;
      case 1:
        fragment.updateNickName((String) input);
        break;
      case 2:
        result = fragment.checkTrueName((String) input);
        break;
      case 3:
        fragment.updateTrueName((String) input);
        break;
      case 4:
        result = fragment.checkAddress((String) input);
        break;
      case 5:
        fragment.updateAddress((String) input);
        break;
      case 6:
        fragment.updateBirthday((String) input);
        break;
      // Only the default branch unboxes an int; every other index casts to String, so a wrong
      // value type throws ClassCastException.
      default:
        fragment.updateGender((int) input);
    }
    return result;
  }
}

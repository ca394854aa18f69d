/*
 * Wraps an app.joboffer.JobOffer with a launch index, an accepted flag and a numeric state.
 * setState derives the state's time from the state, from whether the job is open (subType 0 or 1)
 * or instant, and from expiry; respond turns a response code into one of these states.
 */
package app.offers2;

public class JobOffer {
  private int state = 0;
  private long stateTime;

  public final int index;
  public app.joboffer.JobOffer job;

  private boolean accepted;

  boolean responded = false;
  int responseCode = 0;

  final long expiry;
  final boolean instant;


  public JobOffer(int index, app.joboffer.JobOffer job, long expiry, boolean instant){
    this.index = index;
    this.job = job;
    this.expiry = expiry;
    this.instant = instant;
  }


  public void accept(){
    this.accepted = true;
  }


  public int getState(){
    return this.state;
  }

  public long getStateTime(){
    return this.stateTime;
  }

  public boolean getAccepted(){
    return this.accepted;
  }


  public boolean isOpen() {
    return this.job.subType == 0 || this.job.subType == 1;
  }


  /**
   * Offers whose jobs share an offerId are equal; otherwise only the same object is equal, and
   * null gives false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof JobOffer && ((JobOffer) obj).job.offerId == this.job.offerId){
      return true;
    } else {
      return super.equals(obj);
    }
  }

  /**
   * Open or instant jobs stamp the current time for states 1 to 5. For other jobs, expiry is added
   * as milliseconds: with expiry 30000, states 1, 3, 4 and 5 get a time 30 s ahead, and state 2
   * gets 0.
   */
  public void setState(int state){
    this.state = state;
    switch (state){
      case 1:
      case 3:
      case 4:
      case 5:
        if (this.isOpen() || this.instant){
          this.stateTime = System.currentTimeMillis();
        } else {
          this.stateTime = System.currentTimeMillis() + this.expiry;
        }
        break;
      case 2:
        if (this.isOpen() || this.instant){
          this.stateTime = System.currentTimeMillis();
        } else {
          this.stateTime = 0;
        }
        break;
      default:
        this.stateTime = 0;
    }
  }

  /**
   * A positive code equal to activeIndex gives state 3, any other positive code state 4, and 0 or
   * below state 5; e.g. code 2 with activeIndex 2 gives 3.
   */
  public void respond(int responseCode, int activeIndex){
    this.responded = true;
    this.responseCode = responseCode;
    if (responseCode > 0){
      if (activeIndex == responseCode){
        setState(3);
      } else {
        setState(4);
      }
    } else {
      setState(5);
    }
  }


  public boolean isCancellable() {
    switch(this.job.subType){
      case 4:
        return false;
      default:
        return true;
    }
  }
}

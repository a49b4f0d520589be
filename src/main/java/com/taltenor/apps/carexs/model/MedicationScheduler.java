/*
 * Turns medication advices and their administration moments into display structures: one day's
 * time-ordered packs of doses, per-medication summary rows across several days, an administration
 * history, a sorted list of advice changes, and advices grouped by category. Every method is
 * static and none share state, so calls can come in any order. groupEntries takes a list of
 * TimeSlot like the one buildMedicationPacks returns and merges neighbouring packs with equal
 * times into rows. Both build methods look up each moment's advice by id and abort with
 * MedicationException when the advice data is missing or unknown.
 */
package com.taltenor.apps.carexs.model;

import android.util.Log;

import com.taltenor.apps.carexs.model.core.AdministrationAdvice;
import com.taltenor.apps.carexs.model.core.AdministrationRecord;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.MedicationRow;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.TimeCell;
import com.taltenor.apps.carexs.model.core.TimeRow;
import com.taltenor.apps.carexs.model.core.TimeSlot;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdvice;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdviceChange;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class MedicationScheduler
{

  private static final String TAG = MedicationScheduler.class.getSimpleName();

  /**
   * Groups list of TimeSlot's to list of TimeRows - consecutive TimeSlot's with the same time
   * (or all without time) are grouped into one row.
   */
  public static ArrayList<TimeRow> groupEntries(ArrayList<TimeSlot> packs)
  {
    // Only neighbouring slots are merged, so equal times that are not adjacent give separate rows:
    // times 08:00, 08:00, 12:00, 08:00 give three rows ([08:00 x2], [12:00], [08:00]). Consecutive
    // slots without a time share one row, and an empty input gives an empty list.
    ArrayList<TimeRow> summaryGroupedList = new ArrayList<>();
    {
      TimeRow lastGroupedEntry = null;
      for (TimeSlot item : packs)
      {
        // The row ends when one time is null and the other is not, or when both are set and
        // differ; two null times count as equal.
        if (lastGroupedEntry != null &&
            ( (lastGroupedEntry.getTime() == null && item.getTime() != null) ||
              (lastGroupedEntry.getTime() != null && item.getTime() == null) ||
              (lastGroupedEntry.getTime() != null && item.getTime() != null &&
                  !lastGroupedEntry.getTime().equals(item.getTime())))
            )
        {
          //Finish current row
          summaryGroupedList.add(lastGroupedEntry);
          // Clearing the row makes the check below start a new row with the current slot.
          lastGroupedEntry = null;
        }

        if(lastGroupedEntry == null)
          lastGroupedEntry = new TimeRow(item);
        else
          lastGroupedEntry.addGroup(item);
      }

      //Add last row
      if(lastGroupedEntry != null)
        summaryGroupedList.add(lastGroupedEntry);
    }
    return summaryGroupedList;
  }

  /**
   * Builds the medication packs of the given day for the given view.
   */
  public static ArrayList<TimeSlot> buildMedicationPacks(ArrayList<MedicationAdvice> medicationAdvices,
                                                         ArrayList<MedicationAdministrationMoment> moments,
                                                         MedicationView mainView, LocalDate referenceDate)
      throws MedicationException
  {
    // entries holds advised moments plus active unscheduled advices, which are sorted and cut into
    // packs. loose holds non-advised moments, which are fitted into those packs afterwards by
    // their rounded hour.
    ArrayList<AdministrationAdvice> entries = new ArrayList<>();
    ArrayList<AdministrationAdvice> loose = new ArrayList<>();

    // Start of the reference day, used to pick which unscheduled history entry of an advice is
    // active.
    DateTime referenceDT = referenceDate.toDateTimeAtStartOfDay();

    // Map from advice id to advice; if two advices share an id, the later one in the list replaces
    // the earlier.
    HashMap<String, MedicationAdvice> adviceLookup = new HashMap<>();
    for(MedicationAdvice advice : medicationAdvices)
    {
      adviceLookup.put(advice.getId(), advice);
    }

    //Convert MedicationAdministrationMoment's to AdministrationAdvice's
    for(MedicationAdministrationMoment moment : moments)
    {
      // A single invalid moment aborts the whole build; no partial pack list is returned.
      if(moment.getMedicationAdviceData() == null)
      {
        Log.e(TAG, "MedicationAdministrationMoment " + moment.getId() + " has no valid medicationAdvice data");
        throw new MedicationException("Invalid MedicationAdministrationMoment " + moment.getId());
      }

      MedicationAdvice advice = adviceLookup.get(moment.getMedicationAdviceData().getId());
      if(advice == null)
      {
        Log.e(TAG, "Could not find medicationAdvice with id " + moment.getMedicationAdviceData().getId()
            + " for MedAdmMoment " + moment.getId());
        throw new MedicationException("Invalid medication administration moment " + moment.getId());
      }

      //Skip those with referenceAdministrationTime in administration and empty history
      if(moment.getReferenceAdministrationTime().getSource().equals("Administration")
          && moment.getPreparation() == null && moment.getAdministration() == null && moment.getVerification() == null)
      {
        continue;
      }

      // In the ADMINISTRATION view every remaining moment is kept. In any other view moments that
      // already have an administration are dropped.
      if(mainView == MedicationView.ADMINISTRATION)
      {
        if(moment.isAdvisedMedication() == true)
          entries.add(new AdministrationAdvice(advice, moment));
        else
          loose.add(new AdministrationAdvice(advice, moment));
      }
      else
      {
        if(moment.getAdministration() == null)
        {
          if (moment.isAdvisedMedication() == true)
            entries.add(new AdministrationAdvice(advice, moment));
          else
            loose.add(new AdministrationAdvice(advice, moment));
        }
      }
    }

    //Add entries without medication administration moment
    for(MedicationAdvice advice : medicationAdvices)
    {
      // History entries are checked in index order, and the break keeps at most one unscheduled
      // entry per advice: the first one active at the start of the reference day.
      for(int i=0;i<advice.getHistory().length;i++)
      {
        if(advice.getHistory()[i].isHasSchedule() == false)
        {
          AdministrationAdvice entry = new AdministrationAdvice(advice, i);
          if(entry.isActiveAt(referenceDT) == true)
          {
            entries.add(entry);
            break;
          }
        }
      }
    }

    //Sort by time and priority sequence
    Collections.sort(entries);

    //Group into medication packs
    ArrayList<TimeSlot> packs = new ArrayList<>();
    {
      // Grouping only compares each entry with its predecessor, so it relies on the sort above
      // placing entries that compareWith treats as equal next to each other.
      AdministrationAdvice lastEntry = null;
      TimeSlot lastPack = null;
      for(AdministrationAdvice entry : entries)
      {
        //Check if we start new pack
        if(lastEntry != null && entry.compareWith(lastEntry) == 0)
        {
          // lastPack is never null here, because a non-null lastEntry means an earlier pass
          // created a pack.
          lastPack.getMedications().add(entry);
        }
        else
        {
          if (lastPack != null)
            packs.add(lastPack);

          // An entry without an advised time gives a pack without a time.
          LocalTime refTime = null;
          if(entry.getAdvisedTime() != null)
          {
            refTime = entry.getAdvisedTime().toLocalTime();
          }
          lastPack = new TimeSlot(refTime, entry.getGroup(), entry);
        }

        lastEntry = entry;
      }
      // The last open pack is never flushed inside the loop, so it is added here.
      if(lastPack != null)
        packs.add(lastPack);
    }

    //Add non advised entries into packs by their reference hour
    for(AdministrationAdvice entry : loose)
    {
      // The reference time is floored to the whole hour, so a loose entry at 08:45 is placed as
      // 08:00.
      LocalTime refTime = entry.getReferenceTime().getLocalISO().toLocalTime();
      refTime = refTime.hourOfDay().roundFloorCopy();
      // pt counts the packs walked past, so it always equals the index of the current pack and is
      // the place to insert before it.
      int pt = 0;
      boolean found = false;
      for(TimeSlot p : packs)
      {
        // A pack with no time skips the checks and falls through, so a loose entry not placed
        // earlier goes in front of the first timeless pack.
        if(p.getTime() != null)
        {
          // Packs at an earlier hour are walked past. Example: with packs [07:00, 08:00, 12:00]
          // and an entry at 08:30 (08:00), the 07:00 pack is passed and pt becomes 1.
          if(refTime.compareTo(p.getTime()) > 0) //ref > its
          {
            pt++;
            continue;
          }
          if(refTime.compareTo(p.getTime()) == 0) // ref == its
          {
            // At the same hour a pack of the same group takes the entry. A group with a higher
            // ordinal moves on; a lower ordinal falls through and is inserted before this pack.
            // Continuing the example, a higher-ordinal group passes 08:00 (pt=2) and is inserted
            // at index 2, before 12:00.
            if(entry.getGroup() == p.getGroup())    //Add to existing pack
            {
              p.getMedications().add(entry);
              found = true;
              break;
            }
            else if(entry.getGroup().ordinal() > p.getGroup().ordinal())    //add after it
            {
              pt++;
              continue;
            }
          }
        }
        //add before it
        packs.add(pt, new TimeSlot(refTime, entry.getGroup(), entry));
        found = true;
        break;
      }

      // Nothing was inserted because every pack came earlier, or had the same hour and a lower
      // group ordinal, or the list was empty; so the entry goes to the end.
      if(found == false)
      {
        //Add after end
        packs.add(new TimeSlot(refTime, entry.getGroup(), entry));
      }
    }

    //Sort med's inside pack for custom sub sort sequence inside pack
    for(TimeSlot pack : packs)
    {
      if(pack.getMedications().size() > 1)
      {
        // Collections.sort is stable, so medications with equal getName keep their insertion order.
        Collections.sort(pack.getMedications(), new Comparator()
        {

          @Override
          public int compare(Object first, Object second)
          {

            return compareEntries((MedicationEntry) first, (MedicationEntry) second);
          }

          // Orders by name only, so the grouping and time order built above are not affected.
          public int compareEntries(MedicationEntry lhs, MedicationEntry rhs)
          {

            return lhs.getName().compareTo(rhs.getName());
          }
        });
      }
    }

    //Now set medication pack's count to number of non GDS/loose medications inside pack
    if(mainView == MedicationView.ADMINISTRATION)
    {
      // The count is the number of medications in the pack not yet administered, or in other views
      // not yet prepared. A pack is approved only while that count is above zero. Example: three
      // medications with one administered give count 2 and approved true; all three administered
      // give 0 and false.
      for(TimeSlot pack : packs)
      {
        int count = 0;
        for(int m=0;m<pack.getMedications().size();m++)
        {
          if(pack.getMedications().get(m).isAdministered() == false)
            count++;
        }

        pack.setCount(count);
        pack.setApproved(count != 0);
      }
    }
    else
    {
      for(TimeSlot pack : packs)
      {
        int count = 0;
        for(int m=0;m<pack.getMedications().size();m++)
        {
          if(pack.getMedications().get(m).isPrepared() == false)
            count++;
        }

        pack.setCount(count);
        pack.setApproved(count != 0);
      }
    }

    Log.d(TAG, "Number of medication packs: " + packs.size());
    // The first number includes the unscheduled advices added without a moment; the second counts
    // the non-advised moments.
    Log.d(TAG, "Number of medicine: " + entries.size() + " + " + loose.size());
    return packs;
  }

  /**
   * Builds one summary row per medication with its doses for the given number of days.
   */
  public static ArrayList<MedicationRow> buildMedicationSummaries(ArrayList<MedicationAdvice> medicationAdvices,
                                                                  ArrayList<MedicationAdministrationMoment> moments,
                                                 LocalDate referenceFirsDate, int daysToGenerate)
      throws MedicationException
  {
    // A row is reused when indexOf finds an equal MedicationRow built from the advice id, group,
    // capitalized short name and risk flag. So moments whose rows compare equal share one row. The
    // lookup is a linear scan per moment.
    ArrayList<MedicationRow> summaryList = new ArrayList<>();

    // Create lookup map
    HashMap<String, MedicationAdvice> adviceLookup = new HashMap<>();
    // Day d of the summary starts at referenceDT plus d days.
    DateTime referenceDT = referenceFirsDate.toDateTimeAtStartOfDay();

    for(MedicationAdvice advice : medicationAdvices)
    {
      adviceLookup.put(advice.getId(), advice);
    }

    for(MedicationAdministrationMoment moment : moments)
    {
      if(moment.getMedicationAdviceData() == null)
      {
        Log.e(TAG, "MedicationAdministrationMoment " + moment.getId() + " has no valid medicationAdvice data");
        throw new MedicationException("Invalid MedicationAdministrationMoment " + moment.getId());
      }

      MedicationAdvice advice = adviceLookup.get(moment.getMedicationAdviceData().getId());
      if(advice == null)
      {
        Log.e(TAG, "Could not find medicationAdvice with id " + moment.getMedicationAdviceData().getId()
        + " for MedAdmMoment " + moment.getId());
        throw new MedicationException("Invalid medication administration moment " + moment.getId());
      }

      //Skip those with referenceAdministrationTime in administration and empty history
      if(moment.getReferenceAdministrationTime().getSource().equals("Administration")
          && moment.getPreparation() == null && moment.getAdministration() == null && moment.getVerification() == null)
      {
        continue;
      }

      MedicationEntry entry = new AdministrationAdvice(advice, moment);
      LocalTime refTime = null;
      // Advice-based reference times keep their exact minutes. All other sources are floored to
      // the hour, so a moment at 14:37 lands in the 14:00 sub-row.
      if(entry.getReferenceTime().getSource().equals("Advice"))
      {
        refTime = entry.getReferenceTime().getLocalISO().toLocalTime();
      }
      else
      {
        refTime = entry.getReferenceTime().getLocalISO().toLocalTime();
        refTime = refTime.hourOfDay().roundFloorCopy();
      }

      MedicationRow summary = new MedicationRow(entry.getAdviceId(), entry.getGroup(),
          MedicationFormatter.capitalize(entry.getShortName()), entry.isRisk());
      int insert = summaryList.indexOf(summary);
      if(insert >= 0)
      {
        summary = summaryList.get(insert);
      }

      // Fetches or creates the row's sub-row for this time, with one cell per generated day.
      TimeCell timeline = summary.getOrAddSubRow(refTime, daysToGenerate);

      //Add entry
          //Add only for days from reference date days time span, administrations may be in past or in the future too
          int expectedLineEntryDayIndex = Days.daysBetween(referenceFirsDate, entry.getReferenceTime().getLocalISO().toLocalDate()).getDays();
          // The day index is the number of days from the first date to the entry's date: first
          // date Monday and entry Wednesday give 2. With 7 days, indexes below 0 or from 7 up are
          // dropped, but the row and sub-row were already created, so a row can appear with empty
          // cells.
          if(expectedLineEntryDayIndex >= 0 && expectedLineEntryDayIndex < daysToGenerate)
          {
            timeline.addDose(expectedLineEntryDayIndex, entry);
          }

      // A new row is appended only after it has its dose, so each row object is in the list once.
      if(insert < 0) {
        summaryList.add(summary);
      }
    }

    //Add entries without medication administration moment
    for(MedicationAdvice advice : medicationAdvices)
    {
      // Unlike the pack build, there is no break here: every unscheduled history entry adds doses,
      // all into the row's sub-row with a null time.
      for(int i=0;i<advice.getHistory().length;i++)
      {
        if(advice.getHistory()[i].isHasSchedule() == false)
        {
          AdministrationAdvice entry = new AdministrationAdvice(advice, i);
          MedicationRow summary = new MedicationRow(entry.getAdviceId(), entry.getGroup(),
              MedicationFormatter.capitalize(entry.getShortName()), entry.isRisk());
          int placeToInsert = summaryList.indexOf(summary);
          if(placeToInsert != -1)
          {
            summary = summaryList.get(placeToInsert);
          }

          TimeCell doseList = summary.getOrAddSubRow(null, daysToGenerate);
          for(int d=0;d<daysToGenerate;d++)
          {
            DateTime dt = referenceDT.plusDays(d);
            if(entry.isActiveAt(dt) == false)
              continue;

            // An unscheduled dose already in that day's cell, for example from two unscheduled
            // history entries active on the same day, aborts the whole summary.
            if(doseList.getDoses(d).size() != 0)
              throw new MedicationException("Medication without schedule already exists in the list - name:"
                  + summary.getName() + " day:" + d);

            // Day d gets a dose only when the entry is active at the start of that day.
            doseList.addDose(d, entry);
          }

          if(placeToInsert < 0) {
            summaryList.add(summary);
          }
        }
      }
    }

    //Sort summaries list by group and name
    if(summaryList.size() > 1)
    {
      // Rows are sorted by the group's natural enum order first and by name second.
      Collections.sort(summaryList, new Comparator()
      {

        @Override
        public int compare(Object first, Object second)
        {

          return compareSummaries((MedicationRow) first, (MedicationRow) second);
        }

        public int compareSummaries(MedicationRow lhs, MedicationRow rhs)
        {

          if(lhs.getGroup() != rhs.getGroup())
            return lhs.getGroup().compareTo(rhs.getGroup());

          return lhs.getName().compareTo(rhs.getName());
        }
      });

      //only first row of each group stays active
      MedicationRow lastRow = summaryList.get(0);
      // Because the sort keeps each group's rows together, every row after the first of its group
      // is set inactive. Example: groups [A, A, B] make only the second A inactive. The first
      // row's flag is never changed here.
      for(int i=1;i<summaryList.size();i++)
      {
        if(summaryList.get(i).getGroup() == lastRow.getGroup())
        {
          summaryList.get(i).setActive(false);
        }
        lastRow = summaryList.get(i);
      }
    }

    return summaryList;
  }

  /**
   * Converts the moment history into administration records, oldest record last.
   */
  public static ArrayList<AdministrationRecord> parseHistory(History[] medHistory) throws MedicationException
  {
    // A null history gives an empty list.
    ArrayList<AdministrationRecord> emrHistory = new ArrayList<>();

    if(medHistory == null)
    {
      return emrHistory;
    }

    DateTime lastRecordDT = null;
    // -1 marks that no dose of that kind has been seen yet. The delete records below carry the
    // last dose of the matching kind, or -1.
    float preparedDose = -1;
    float verifiedDose = -1;
    float administratedDose = -1;

    // The array is walked from its last element to its first, and timestamps may not decrease
    // along that walk. So the array must hold the newest entry first; equal timestamps are
    // allowed. Walking oldest first lets the running doses reflect earlier operations.
    int timesliceLen = medHistory.length - 1;
    for (; timesliceLen >= 0; timesliceLen--)
    {
      //Input validation first
      History mHist = medHistory[timesliceLen];
      if (mHist.getTimestamp() == null)
        throw new MedicationException("Missing timestamp in MedicationAdministrationMoment History");
      if(lastRecordDT != null)
      {
        DateTime thisDT = mHist.getTimestamp().getDateTime();
        if(thisDT.isBefore(lastRecordDT))
        {
          throw new MedicationException("History timestamp is before previous");
        }
      }

      History.Operation op = mHist.getOperation();
      if (op == null)
        throw new MedicationException("Missing operation in MedicationAdministrationMoment History");
      if(op.getType() == null)
        throw new MedicationException("Missing operation type in MedicationAdministrationMoment History");

      AdministrationRecord.RecordAction action = null;
      float recordDose;
      DateTime regTime = op.getAdministrationTime();
      // Operation types are matched without regard to case.
      switch (op.getType().toLowerCase())
      {
        case "administrate":
          action = AdministrationRecord.RecordAction.ADMINISTRATE;
          administratedDose = op.getDose();
          recordDose = op.getDose();
          break;
        // Carries the dose of the latest earlier administrate record. The running value is not
        // reset, so a second delete repeats the same dose.
        case "deleteadministrationregistration":
          action = AdministrationRecord.RecordAction.DELETE_ADMINISTRATION_REGISTRATION;
          //keep last administrated dose for info
          recordDose = administratedDose;
          break;
        case "requestverification":
          action = AdministrationRecord.RecordAction.REQUEST_VERIFICATION;
          verifiedDose = op.getDose();
          recordDose = op.getDose();
          break;
        // Verify and reject records carry no dose (-1).
        case "verifyverification":
          action = AdministrationRecord.RecordAction.VERIFY_VERIFICATION;
          recordDose = -1;
          break;
        case "rejectverification":
          action = AdministrationRecord.RecordAction.REJECT_VERIFICATION;
          recordDose = -1;
          break;
        // Takes the dose from the latest requestverification or verifyoffline record.
        case "deleteverification":
          action = AdministrationRecord.RecordAction.DELETE_VERIFICATION;
          recordDose = verifiedDose;
          break;
        case "prepare":
          action = AdministrationRecord.RecordAction.PREPARE;
          preparedDose = op.getDose();
          recordDose = op.getDose();
          break;
        case "deleteprepare":
          action = AdministrationRecord.RecordAction.DELETE_PREPARE;
          recordDose = preparedDose; //keep for info
          break;
        case "verifyoffline":
          action = AdministrationRecord.RecordAction.VERIFY_OFFLINE;
          verifiedDose = op.getDose();
          recordDose = op.getDose();
          break;
        // Unknown operation types do not throw; they become UNKNOWN records without a dose.
        default:
          action = AdministrationRecord.RecordAction.UNKNOWN;
          recordDose = -1;
          break;
      }

      // The history timestamp is the record time; the operation's administration time is kept
      // separately as the registered time.
      AdministrationRecord record = new AdministrationRecord(action,
          mHist.getTimestamp().getDateTime(), recordDose);
      record.setRegisteredTime(regTime);
      if (mHist.getActor() != null)
      {
        record.setActorName(mHist.getActor().getDisplayName());
        record.setActorRole(mHist.getActor().getRole());
      }

      if (record.getAction() == AdministrationRecord.RecordAction.REQUEST_VERIFICATION ||
          record.getAction() == AdministrationRecord.RecordAction.VERIFY_OFFLINE)
      {
        // Details are built as "name role", with the phone appended only when present.
        Verification.SecondPerson person = mHist.getOperation().getSecondPerson();

        if (person != null)
        {
          String info = person.getDisplayName() + " " + person.getRole();
          if (person.getPhone() != null)
          {
            info += " " + person.getPhone();
          }

          record.setMoreDetails(info);
        }
      }
      emrHistory.add(record);
      // Keeps the timestamp for the ordering check of the next, newer entry.
      lastRecordDT = mHist.getTimestamp().getDateTime();
    }

    // Built oldest first, the list is reversed so the newest record is first and the oldest last.
    Collections.reverse(emrHistory);

    return emrHistory;
  }

  /**
   * Collects the changes of all medication advices, sorted.
   */
  public static ArrayList<MedicationChange> getMedicationChanges(ArrayList<MedicationAdvice> changeSet)
      throws MedicationException
  {
    // A null change set gives an empty list, which is still sorted and logged.
    ArrayList<MedicationChange> changesList = new ArrayList<>();
    if(changeSet != null)
    {
      for(MedicationAdvice change : changeSet)
      {
        // Checks run in this order, and a single invalid advice aborts the whole list.
        if(change.getId() == null)
          throw new MedicationException("Missing medication advice id");
        if(change.getMedication() == null)
          throw new MedicationException("Missing medication advice medication");
        if(change.getMedication().getName() == null)
          throw new MedicationException("Missing medication name pair");
        if(change.getMedication().getName().getName() == null)
          throw new MedicationException("Missing medication name");
        if(change.getChangesSummary() == null)
          throw new MedicationException("Missing medication changesSummary");

        // Each change summary entry gives one MedicationChange, so an advice with an empty summary
        // adds nothing.
        for(MedicationAdviceChange c : change.getChangesSummary())
        {
          MedicationChange.ChangeType type = null;
          if(c.getEffectiveDate() == null)
            throw new MedicationException("Missing effective date in MedicationAdviceChange");
          if(c.get_type() == null)
            throw new MedicationException("Missing changesSummary _type in MedicationAdviceChange");

          // Types are matched without regard to case. Unlike parseHistory, an unknown type throws
          // here.
          switch (c.get_type().toLowerCase())
          {
            case "changedosage":
              type = MedicationChange.ChangeType.MEDICATION_CHANGE_DOSAGE;
              break;
            case "start":
              type = MedicationChange.ChangeType.MEDICATION_CHANGE_START;
              break;
            case "stop":
              type = MedicationChange.ChangeType.MEDICATION_CHANGE_STOP;
              break;
            default:
              throw new MedicationException("Unknown changesSummary _type in MedicationAdviceChange");
          }
          MedicationChange medicationChange = new MedicationChange(change.getId(),
              change.getMedication().getName().getName(), type, c.getEffectiveDate());
          medicationChange.setRiskMedication(change.getMedication().isRiskMedication());
          changesList.add(medicationChange);
        }
      }
    }

    // The order comes from MedicationChange's own natural ordering.
    Collections.sort(changesList);

    Log.d(TAG, "Medication changes list size: " + changesList.size());
    return changesList;
  }

  /**
   * Groups the medication advices by medication category, empty categories are left out.
   */
  public static ArrayList<TimeSlot> groupByCategory(ArrayList<MedicationAdvice> changeSet)
      throws MedicationException
  {
    // Now group those here
    ArrayList<MedicationEntry> unorderedEntries = new ArrayList<>();

    if(changeSet != null)
    {
      for(MedicationAdvice change : changeSet)
      {
        // Each advice is represented by its history entry at index 0, whether or not that entry is
        // active.
        unorderedEntries.add(new AdministrationAdvice(change, 0));
      }
    }

    TimeSlot gds = new TimeSlot(MedicationEntry.MedicationGroupType.MEDICATION_GDS);
    TimeSlot loose = new TimeSlot(MedicationEntry.MedicationGroupType.MEDICATION_LOOSE);
    TimeSlot onRequest = new TimeSlot(MedicationEntry.MedicationGroupType.MEDICATION_IF_NEEDED);
    TimeSlot rest = new TimeSlot(MedicationEntry.MedicationGroupType.MEDICATION_OTHER);

    // The array order sets the output order: GDS, loose, if needed, then other.
    TimeSlot[] categories = {gds, loose, onRequest, rest};

    for(MedicationEntry entry : unorderedEntries)
    {
      // Each entry goes to the first category with an equal group; an entry whose group matches
      // none of the four is left out.
      for (final TimeSlot category: categories) {
        if(entry.getGroup() == category.getGroup())
        {
          category.getMedications().add(entry);
          break;
        }
      }
    }

    ArrayList<TimeSlot> groups = new ArrayList<>();
    for (final TimeSlot category : categories) {
      // Empty categories are left out. Non-empty ones are sorted by name and marked approved.
      if(category.getMedications().size() > 0)
      {
        if(category.getMedications().size() > 1)
        {
          Collections.sort(category.getMedications(), new Comparator()
          {

            @Override
            public int compare(Object first, Object second)
            {

              return compareEntries((MedicationEntry) first, (MedicationEntry) second);
            }

            public int compareEntries(MedicationEntry lhs, MedicationEntry rhs)
            {

              return lhs.getName().compareTo(rhs.getName());
            }
          });
        }
        category.setApproved(true); //Set as checked

        groups.add(category);
      }
    }

    return groups;
  }
}
